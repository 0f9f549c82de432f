/*
 * Resolves settings key names at run time by reading static SEM_ fields of Settings.Secure,
 * Settings.System and Settings.Global through ReflectUtil.callField. When a field read yields
 * null, twelve of the reflective getters return an empty string and five switch-style ones return
 * "0". Keys without a field either return a fixed empty string or pass their name to
 * ExceptionUtil.throwException. isProductShip turns a reflective Debug.semIsProductDev call into 1
 * or 0.
 */
package com.samsung.android.app.watchmanager.plugin.selibrary.settings;

import android.os.Debug;
import android.provider.Settings;

import com.samsung.android.app.watchmanager.plugin.libinterface.settings.SystemSettingsInterface;
import com.samsung.android.app.watchmanager.plugin.selibrary.ReflectUtil;
import com.samsung.android.app.watchmanager.plugin.selibrary.util.ExceptionUtil;

/**
 * The Class SystemSettings.
 */
public class SystemSettings implements SystemSettingsInterface {

    @Override
    public String ENABLED_NOTIFICATION_LISTENERS() {
        Object retObj = ReflectUtil
                .callField(Settings.Secure.class, "SEM_ENABLED_NOTIFICATION_LISTENERS");
        // A null from callField becomes "", so this getter never hands null to callers; the
        // dormant getters below follow the same pattern.
        return retObj == null ? "" : (String) retObj;
    }

    @Override
    public String DORMANT_SWITCH_ONOFF() {
        Object retObj = ReflectUtil
                .callField(Settings.System.class, "SEM_DORMANT_SWITCH_ONOFF");
        return retObj == null ? "" : (String) retObj;
    }

    @Override
    public String DORMANT_DISABLE_NOTIFICATIONS() {
        Object retObj = ReflectUtil
                .callField(Settings.System.class, "SEM_DORMANT_DISABLE_NOTIFICATIONS");
        return retObj == null ? "" : (String) retObj;
    }

    @Override
    public String DORMANT_ALWAYS() {
        Object retObj = ReflectUtil.callField(Settings.System.class, "SEM_DORMANT_ALWAYS");
        return retObj == null ? "" : (String) retObj;
    }

    @Override
    public String DORMANT_START_HOUR() {
        Object retObj = ReflectUtil.callField(Settings.System.class, "SEM_DORMANT_START_HOUR");
        return retObj == null ? "" : (String) retObj;
    }

    @Override
    public String DORMANT_START_MIN() {
        Object retObj = ReflectUtil.callField(Settings.System.class, "SEM_DORMANT_START_MIN");
        return retObj == null ? "" : (String) retObj;
    }

    @Override
    public String DORMANT_END_HOUR() {
        Object retObj = ReflectUtil.callField(Settings.System.class, "SEM_DORMANT_END_HOUR");
        return retObj == null ? "" : (String) retObj;
    }

    @Override
    public String DORMANT_END_MIN() {
        Object retObj = ReflectUtil.callField(Settings.System.class, "SEM_DORMANT_END_MIN");
        return retObj == null ? "" : (String) retObj;
    }

    @Override
    public String DORMANT_DISABLE_ALARM_AND_TIMER() {
        Object retObj = ReflectUtil
                .callField(Settings.System.class, "SEM_DORMANT_DISABLE_ALARM_AND_TIMER");
        return retObj == null ? "" : (String) retObj;
    }

    @Override
    public String DORMANT_DISABLE_INCOMING_CALLS() {
        // The key name is passed to ExceptionUtil, and the null below is returned only if that
        // call comes back normally; the same holds for the other two getters that use it.
        ExceptionUtil.throwException("DORMANT_DISABLE_INCOMING_CALLS");
        return null;
    }

    @Override
    public String MASTER_MOTION() {
        // No field lookup here; this key and the next are reported as an empty string.
        return "";
    }

    @Override
    public String MOTION_ENGINE() {
        return "";
    }

    @Override
    public int isProductShip() {

        // The reflective result is unboxed to boolean and inverted: semIsProductDev returning
        // false gives 1, and true gives 0.
        return (boolean) ReflectUtil.callMethod(Debug.class, "semIsProductDev") == false ? 1 : 0;
    }

    @Override
    public String FONT_SIZE() {
        // Read from Settings.Global, unlike the System and Secure keys used elsewhere in this
        // class.
        Object retObj = ReflectUtil.callField(Settings.Global.class, "SEM_FONT_SIZE");
        return retObj == null ? "" : (String) retObj;
    }

    @Override
    public String DORMANT_ALLOW_LIST() {
        ExceptionUtil.throwException("DORMANT_ALLOW_LIST");
        return null;
    }

    @Override
    public String EASY_INTERACTION() {
        ExceptionUtil.throwException("EASY_INTERACTION");
        return null;
    }

    @Override
    public String SEM_DIRECT_ACCESS_SWITCH() {
        Object retObj = ReflectUtil
                .callField(Settings.System.class, "SEM_DIRECT_ACCESS_SWITCH");
        // From here through the magnification getter, a missing field falls back to "0" instead of
        // the empty string.
        return retObj == null ? "0" : (String) retObj;
    }

    @Override
    public String SEM_NOTIFICATION_REMINDER_SELECTABLE() {
        Object retObj = ReflectUtil
                .callField(Settings.System.class, "SEM_NOTIFICATION_REMINDER_SELECTABLE");
        return retObj == null ? "0" : (String) retObj;
    }

    @Override
    public String SEM_HIGH_CONTRAST() {
        Object retObj = ReflectUtil
                .callField(Settings.System.class, "SEM_HIGH_CONTRAST");
        return retObj == null ? "0" : (String) retObj;
    }

    @Override
    public String SEM_GREYSCALE_MODE() {
        Object retObj = ReflectUtil
                .callField(Settings.System.class, "SEM_GREYSCALE_MODE");
        return retObj == null ? "0" : (String) retObj;
    }

    @Override
    public String SEM_ACCESSIBILITY_DISPLAY_MAGNIFICATION_ENABLED() {
        // The only "0"-fallback key read from Settings.Secure; the other four come from
        // Settings.System.
        Object retObj = ReflectUtil
                .callField(Settings.Secure.class, "SEM_ACCESSIBILITY_DISPLAY_MAGNIFICATION_ENABLED");
        return retObj == null ? "0" : (String) retObj;
    }

    @Override
    public String SEM_TIME_KEY() {
        Object retObj = ReflectUtil
                .callField(Settings.System.class, "SEM_TIME_KEY");
        // This getter and the last one return to the empty-string fallback.
        return retObj == null ? "" : (String) retObj;
    }

    @Override
    public String SEM_NOTIFICATION_REMINDER_VIBRATE() {
        Object retObj = ReflectUtil
                .callField(Settings.System.class, "SEM_NOTIFICATION_REMINDER_VIBRATE");
        return retObj == null ? "" : (String) retObj;
    }

}
