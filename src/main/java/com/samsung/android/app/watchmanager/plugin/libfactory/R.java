package com.samsung.android.app.watchmanager.plugin.libfactory;

public final class R {
}
