package com.samsung.android.app.watchmanager.plugin.sdllibrary.bluetooth;

/**
 * The selibrary's variant reaches these calls by name and falls back where they are missing, so
 * it serves here too.
 */
public class ScanSettingsBuilderManager extends com.samsung.android.app.watchmanager.plugin.selibrary.bluetooth.ScanSettingsBuilderManager {
}
