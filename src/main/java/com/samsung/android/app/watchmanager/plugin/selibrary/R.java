package com.samsung.android.app.watchmanager.plugin.selibrary;

public final class R {

}
