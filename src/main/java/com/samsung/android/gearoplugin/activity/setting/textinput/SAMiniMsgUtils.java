/*
 * Static helpers that turn a hex code-point string into a Java string and check the device type
 * via a system property and the build manufacturer.
 */
package com.samsung.android.gearoplugin.activity.setting.textinput;

import android.os.Build;

import com.samsung.android.app.watchmanager.plugin.libfactory.systemproperty.SystemPropertyFactory;

public class SAMiniMsgUtils {

    public static String unicodeToUTF16( String unicodeStr ){
        String retStr = "";
        String str;
        // Integer.decode throws NumberFormatException on malformed input.
        int val = Integer.decode( unicodeStr );
        int surrogateLength = 4;

        // convert to UTF-16 surrogate pair
        if ( (unicodeStr.length()-2) > surrogateLength ){
            int mask_U = 0x1f0000;
            int u = (val&mask_U)>>16;
            u--;
            int z = 0xdc00;
            int valueW = z | (val&0x000003ff);
            int valueV = 0xd800;
            int term2 = valueV | ((val&0x0000fc00)>>10);
            term2 |= u<<6;

            str = "0x" + Integer.toHexString( valueW );
            int unicode_U_low = Integer.decode(str);
            str = "0x" + Integer.toHexString( term2 );
            int unicode_U_high = Integer.decode(str);
            retStr = "" + (char)unicode_U_high + (char)unicode_U_low;
        }else{
            retStr = "" + (char)val;
        }

        return retStr;
    }

    public static boolean isTablet() {
        String pluginUtilDeviceType = SystemPropertyFactory.getAndroidSystemProperty().get("ro.build.characteristics");
        // A missing property counts as not a tablet; the test is a substring match on the
        // characteristics value.
        if (pluginUtilDeviceType == null || !pluginUtilDeviceType.contains("tablet")) {
            return false;
        }
        return true;
    }

    public static boolean isSamsungDevice() {
        return Build.MANUFACTURER.equalsIgnoreCase("SAMSUNG");
    }
}
