/*
 * Implements the same libinterface interfaces as Sdl, but forwards each call to the Sem-prefixed
 * Samsung platform APIs. Unlike Sdl it passes subscription and slot ids through, reads desktop
 * mode from the platform, and returns the real SEM_INT. The nested classes hold no state, so a new
 * instance of any of them behaves the same as any other.
 */
package com.samsung.android.weather.sdk.se;

import android.content.Context;
import android.os.SemSystemProperties;

import com.samsung.android.desktopmode.SemDesktopModeManager;
import com.samsung.android.feature.SemCscFeature;
import com.samsung.android.feature.SemFloatingFeature;
import com.samsung.android.weather.sdk.libinterface.IActivity;
import com.samsung.android.weather.sdk.libinterface.IBuild;
import com.samsung.android.weather.sdk.libinterface.ICscFeature;
import com.samsung.android.weather.sdk.libinterface.IDesktopModeManager;
import com.samsung.android.weather.sdk.libinterface.IFloatingFeature;
import com.samsung.android.weather.sdk.libinterface.IInputMethodManager;
import com.samsung.android.weather.sdk.libinterface.IPackageManager;
import com.samsung.android.weather.sdk.libinterface.ISystemProperties;
import com.samsung.android.weather.sdk.libinterface.ITelephonyManager;

public class Se {
    public static class TelephonyManager implements ITelephonyManager {
        @Override
        public int getDataState(android.telephony.TelephonyManager manager, int subId) {
            // subId is forwarded, so the state belongs to the requested subscription rather than
            // the default one.
            return manager.semGetDataState(subId);
        }

        @Override
        public int getSimState(android.telephony.TelephonyManager manager, int slotId) {
            // slotId selects which SIM slot is queried.
            return manager.semGetSimState(slotId);
        }

    }

    public static class Activity implements IActivity {
        @Override
        public boolean isResumed(android.app.Activity activity) {
            return activity.semIsResumed();
        }
    }

    public static class PackageManager implements IPackageManager {
        @Override
        public int getSystemFeatureLevel(android.content.pm.PackageManager pkgManager, String feature) {
            return pkgManager.semGetSystemFeatureLevel(feature);
        }
    }

    public static class DesktopModeManager implements IDesktopModeManager {
        @Override
        public boolean isDesktopMode(Context context) {
            // The service is fetched by the name "desktopmode"; it is only checked for presence,
            // while the answer comes from the static isDesktopMode call.
            SemDesktopModeManager desktopModeManager =
                    (SemDesktopModeManager) context.getSystemService("desktopmode");
            // A missing service yields false instead of a NullPointerException.
            return (desktopModeManager == null) ? false : SemDesktopModeManager.isDesktopMode();
        }
    }

    public static class InputMethodManager implements IInputMethodManager {

        @Override
        public boolean isAccessoryKeyboard(android.view.inputmethod.InputMethodManager inputMethodManager) {
            // Already a boolean here, so no nonzero conversion is needed as in Sdl.
            return inputMethodManager.semIsAccessoryKeyboard();
        }

    }

    public static class FloatingFeature implements IFloatingFeature {

        @Override
        public boolean getBoolean(String tag, boolean defVal) {
            // The Sem feature classes expose getBoolean and getInt directly, where Sdl calls
            // getEnableStatus and getInteger.
            return SemFloatingFeature.getInstance().getBoolean(tag, defVal);
        }

        @Override
        public String getString(String tag, String defStr) {
            return SemFloatingFeature.getInstance().getString(tag, defStr);
        }
    }

    public static class CscFeature implements ICscFeature {

        @Override
        public boolean getBoolean(String tag, boolean defVal) {
            return SemCscFeature.getInstance().getBoolean(tag, defVal);
        }

        @Override
        public int getInt(String tag, int defValue) {
            return SemCscFeature.getInstance().getInt(tag, defValue);
        }

        @Override
        public String getString(String key) {
            return SemCscFeature.getInstance().getString(key);
        }

    }

    public static class SystemProperties implements ISystemProperties {
        @Override
        public String get(String key) {
            return SemSystemProperties.get(key);
        }
    }

    public static class Build implements IBuild {
        @Override
        public int getSemInt() {
            // Reads the platform's SEM_INT build constant.
            return android.os.Build.VERSION.SEM_INT;
        }
    }

}
