package com.samsung.android.gearoplugin.util;

/**
 * The screens use the host manager's HTTPS helpers (URL to https, the system's certificates).
 */
public class SecurityUtils extends com.samsung.android.hostmanager.utils.SecurityUtils {
}
