package com.samsung.android.gearoplugin.util;

/**
 * The plugin screens log usage features through the same context-provider logger as the host
 * manager (insertLog and Builder come from it), so the screens and the service send one format.
 */
public class LoggerUtil extends com.samsung.android.hostmanager.connectionmanager.util.LoggerUtil {
}
