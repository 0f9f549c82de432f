/*
 * Reads whether the VR setup wizard has finished from a global system setting, and reads and
 * writes integers in the private SharedPreferences file "savrcontroller".
 */
package com.samsung.accessory.saproviders.savrcontroller;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

public class Utils {

    public static boolean isTestEnabled()
    {
        return false;
    }

    public static boolean isOculusInstalled(Context context) {
        boolean ret = false;
        // An absent setting reads as 0, so only a nonzero stored value makes the method return
        // true.
        int completed = Settings.Global.getInt(context.getContentResolver(), "vr_setupwizard_completed", 0);

        Common.D("vr_setupwizard_completed : " + completed);

        if(completed != 0) {
            ret = true;
        }

        return ret;
    }

    public static int getPrefInt(Context ctx, String key, int defVal)
    {
        int ret = defVal;

        SharedPreferences pref = ctx.getSharedPreferences("savrcontroller", Context.MODE_PRIVATE);
        if(pref != null) {
            ret = pref.getInt(key, defVal);
        }

        return ret;
    }

    public static void setPrefInt(Context ctx, String key, int value)
    {
        SharedPreferences pref = ctx.getSharedPreferences("savrcontroller", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        // commit writes synchronously and reports success, but its boolean result is discarded
        // here.
        editor.commit();
    }

}
