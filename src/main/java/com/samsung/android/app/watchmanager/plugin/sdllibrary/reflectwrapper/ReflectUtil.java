package com.samsung.android.app.watchmanager.plugin.sdllibrary.reflectwrapper;

/**
 * The same reflection helper as the selibrary's, under the name this package's callers import.
 */
public class ReflectUtil extends com.samsung.android.app.watchmanager.plugin.selibrary.ReflectUtil {
}
