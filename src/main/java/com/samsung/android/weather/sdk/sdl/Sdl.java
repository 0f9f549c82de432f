/*
 * Groups stateless adapters, each implementing one libinterface interface by forwarding to the
 * standard Android API or the com.samsung.android.feature and com.sec.android.app feature classes.
 * Se offers the same interfaces over the Sem-prefixed platform APIs. A caller holding the
 * interface types can use either set without knowing which APIs lie underneath. Where no matching
 * call exists, these adapters return fixed values instead.
 */
package com.samsung.android.weather.sdk.sdl;

import android.content.Context;

import com.samsung.android.weather.sdk.libinterface.IActivity;
import com.samsung.android.weather.sdk.libinterface.IBuild;
import com.samsung.android.weather.sdk.libinterface.ICscFeature;
import com.samsung.android.weather.sdk.libinterface.IDesktopModeManager;
import com.samsung.android.weather.sdk.libinterface.IFloatingFeature;
import com.samsung.android.weather.sdk.libinterface.IInputMethodManager;
import com.samsung.android.weather.sdk.libinterface.IPackageManager;
import com.samsung.android.weather.sdk.libinterface.ISystemProperties;
import com.samsung.android.weather.sdk.libinterface.ITelephonyManager;

public class Sdl {
    public static class TelephonyManager implements ITelephonyManager {

        @Override
        public int getDataState(android.telephony.TelephonyManager manager, int subId) {
            return manager.getDataState();
        }

        @Override
        public int getSimState(android.telephony.TelephonyManager manager, int slotId) {
            // slotId is ignored in the same way, giving the default SIM's state.
            return manager.getSimState();
        }
    }

    public static class Activity implements IActivity {

        @Override
        public boolean isResumed(android.app.Activity activity) {
            return activity.isResumed();
        }

    }

    public static class PackageManager implements IPackageManager {

        @Override
        public int getSystemFeatureLevel(android.content.pm.PackageManager pkgManager, String feature) {
            return pkgManager.getSystemFeatureLevel(feature);
        }

    }

    public static class DesktopModeManager implements IDesktopModeManager {
        @Override
        public boolean isDesktopMode(Context context) {
            return false;
        }
    }

    public static class InputMethodManager implements IInputMethodManager {

        @Override
        public boolean isAccessoryKeyboard(android.view.inputmethod.InputMethodManager inputMethodManager) {
            // The underlying call returns an int state, and any nonzero value counts as an
            // attached accessory keyboard.
            return inputMethodManager.isAccessoryKeyboardState() != 0;
        }

    }

    public static class FloatingFeature implements IFloatingFeature {

        @Override
        public boolean getBoolean(String tag, boolean defVal) {
            // getEnableStatus supplies the boolean lookup, with defVal returned when the tag is
            // absent.
            return com.samsung.android.feature.FloatingFeature.getInstance().getEnableStatus(tag, defVal);
        }

        @Override
        public String getString(String tag, String defStr) {
            return com.samsung.android.feature.FloatingFeature.getInstance().getString(tag, defStr);
        }

    }

    public static class CscFeature implements ICscFeature {

        @Override
        public boolean getBoolean(String tag, boolean defVal) {
            return com.sec.android.app.CscFeature.getInstance().getEnableStatus(tag, defVal);
        }

        @Override
        public int getInt(String tag, int defValue) {
            return com.sec.android.app.CscFeature.getInstance().getInteger(tag, defValue);
        }

        /**
         * Unlike getBoolean and getInt, this lookup takes no default value.
         */
        @Override
        public String getString(String key) {
            return com.sec.android.app.CscFeature.getInstance().getString(key);
        }

    }

    public static class SystemProperties implements ISystemProperties {
        @Override
        public String get(String key) {
            return android.os.SystemProperties.get(key);
        }
    }

    public static class Build implements IBuild {
        @Override
        public int getSemInt() {
            return 0;
        }
    }

}
