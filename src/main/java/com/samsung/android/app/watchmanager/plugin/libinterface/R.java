package com.samsung.android.app.watchmanager.plugin.libinterface;

public final class R {
}
