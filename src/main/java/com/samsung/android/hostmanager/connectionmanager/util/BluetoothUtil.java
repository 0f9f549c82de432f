/*
 * Helpers for the host side of a Bluetooth link to a wearable. They pick an SDP service list for a
 * remote device from substrings of its name, and they decide from the stored package name whether
 * a device model suits this plugin. They also query the default adapter for pairing, connection
 * state and vendor extensions reached through BluetoothAdapterFactory. mPackageName is the only
 * mutable shared state, and setPackageName must run before isSupportedModel can return true. The
 * remaining methods are independent static calls working on their own input, the adapter or
 * preferences.
 */
package com.samsung.android.hostmanager.connectionmanager.util;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.samsung.android.app.watchmanager.plugin.libfactory.bluetooth.BluetoothAdapterFactory;
import com.samsung.android.hostmanager.utils.CommonUtils;

import java.util.Set;

public class BluetoothUtil {
    private static final String TAG = "BluetoothUtil";
    /**
     * Read by isSupportedModel. Its initial text contains none of the plugin substrings, so
     * isSupportedModel returns false until setPackageName is called.
     */
    private static String mPackageName = "Need Initialize";
    private static final String GEAR_FIT_SERIES_PREFIX = "Gear Fit";
    private static final String GEAR_SPORT_SERIES_PREFIX = "Gear Sport";
    private static final String GEARS4_CHANGED_PREFIX ="Galaxy Watch (";
    private static final String GEARS4_PREFIX ="Gear S4 (";
    private static final String GEARS3_PREFIX ="Gear S3 (";
    private static final String GEARS2_PREFIX ="Gear S2 (";
    private static final String PULSE_PREFIX ="Galaxy Watch Active (";
    private static final String PULSE_OLD_PREFIX ="Galaxy Pulse (";

    /**
     * Model-number substrings matched against the device name in isSupportedModel, each group
     * paired with plugin-package substrings matched against mPackageName.
     */
    private static final String GEARS4_SERIES = "SM-R8";
    private static final String FIT2PLUGIN = "gearfit2plugin";
    private static final String FIT_SERIES = "SM-R36";
    private static final String GEAROPLUGIN = "gearoplugin";
    private static final String GEARGPLUGIN = "geargplugin";
    private static final String GEARS3_SERIES = "SM-R7";
    private static final String GEAR_POP_SERIES = "SM-R6";

    /**
     * Return codes of haveAPInSupportBLE.
     */
    public static final int HAVE_API_SUPPORT = 1;
    public static final int HAVE_NO_API = 0;
    public static final int HAVE_API_NOT_SUPPORT = 2;

    public static String getPackageName() {
        return mPackageName;
    }

    public static void setPackageName(String mPackageName) {
        BluetoothUtil.mPackageName = mPackageName;
    }

    /* SDP */
    public static String[] addSupportableServices(BluetoothDevice btDevice, boolean isSupportHFP) {
        // When isSupportBLEDevice is false, every device gets DEFUALT_SERVICE_FOR_NONSAMSUNG
        // before its name is even read. btDevice itself must be non-null for the later name
        // checks.
        if(!isSupportBLEDevice()) {
            DLog.d_service("BluetoothUtil", "if isSupportBLEDevice has false, set DEFUALT_SERVICE.");
            return BluetoothConstants.DEFUALT_SERVICE_FOR_NONSAMSUNG;
        }
        // The name checks run in this order and the first match wins. A null name fails every
        // check and ends at DEFUALT_SERVICE. isSupportHFP changes the result only in the Pulse and
        // S2 branches.
        if (isGalaxyPulseSeries(btDevice.getName())) {
            if (isSupportHFP) {
                DLog.d_service("BluetoothUtil", "[SDP] GALAXYPULSE_HFP_SERVICE");
                return BluetoothConstants.GALAXYPULSE_HFP_SERVICE;
            } else {
                DLog.d_service("BluetoothUtil", "[SDP] GALAXYPULSE_SERVICE");
                return BluetoothConstants.GALAXYPULSE_SERVICE;
            }
        } else if (isGearS4(btDevice.getName())) {
            DLog.d_service("BluetoothUtil", "[SDP] GEARS4_SERVICE");
            return BluetoothConstants.GEARS4_SERVICE;
        } else if (isGearS3(btDevice.getName())) {
            DLog.d_service("BluetoothUtil", "[SDP] GEARS3_SERVICE");
            return BluetoothConstants.GEARS3_SERVICE;
        } else if (isGearFitSeries(btDevice.getName())) {
            DLog.d_service("BluetoothUtil", "[SDP] GEARFIT_SERVICE");
            return BluetoothConstants.GEARFIT_SERVICE;
        } else if (isGearSportSeries(btDevice.getName())) {
            DLog.d_service("BluetoothUtil", "[SDP] GEARSPORT_SERVICE");
            return BluetoothConstants.GEARSPORT_SERVICE;
        } else if (isGearS2(btDevice.getName())) {
            if(isSupportHFP) {
                DLog.d_service("BluetoothUtil", "[SDP] GEARS2_HFP_SERVICE");
                return BluetoothConstants.GEARS2_HFP_SERVICE;
            } else {
                DLog.d_service("BluetoothUtil", "[SDP] GEARS2_SERVICE");
                return BluetoothConstants.GEARS2_SERVICE;
            }
        } else {
            DLog.d_service("BluetoothUtil", "[SDP] there is no matched");
            return BluetoothConstants.DEFUALT_SERVICE;
        }
    }

    /**
     * Substring match, not prefix match: a name holding either Pulse string anywhere is accepted.
     * A null name returns false instead of throwing.
     */
    private static boolean isGalaxyPulseSeries(String deviceModel) {
        if (deviceModel == null) {
            DLog.d_service("BluetoothUtil", "isGalaxyPulseSeries - device name is null : false");
            return false;
        }
        if (deviceModel.contains(PULSE_PREFIX)) {
            DLog.d_service("BluetoothUtil", "isGalaxyPulseSeries - true");
            return true;
        } else if  (deviceModel.contains(PULSE_OLD_PREFIX)) {
            DLog.d_service("BluetoothUtil", "isGalaxyPulseSeries - OLD : true");
            return true;
        }

        DLog.d_service("BluetoothUtil", "isGalaxyPulseSeries - false");
        return false;
    }

    private static boolean isGearS4(String deviceModel) {
        if (deviceModel == null) {
            DLog.d_service("BluetoothUtil", "isGearS4 - device name is null : false");
            return false;
        }
        // Accepts both GEARS4_PREFIX and GEARS4_CHANGED_PREFIX, so a name using either string gets
        // GEARS4_SERVICE.
        if (deviceModel.contains(GEARS4_PREFIX) || deviceModel.contains(GEARS4_CHANGED_PREFIX)) {
            DLog.d_service("BluetoothUtil", "isGearS4 - true");
            return true;
        }

        DLog.d_service("BluetoothUtil", "isGearS4 - false");
        return false;
    }

    private static boolean isGearS3(String deviceModel) {
        if (deviceModel == null) {
            DLog.d_service("BluetoothUtil", "isGearS3 - device name is null : false");
            return false;
        }
        if (deviceModel.contains(GEARS3_PREFIX)) {
            DLog.d_service("BluetoothUtil", "isGearS3 - true");
            return true;
        }

        DLog.d_service("BluetoothUtil", "isGearS3 - false");
        return false;
    }

    private static boolean isGearS2(String deviceModel) {
        if (deviceModel == null) {
            DLog.d_service("BluetoothUtil", "isGearS2 - device name is null : false");
            return false;
        }
        if (deviceModel.contains(GEARS2_PREFIX)) {
            DLog.d_service("BluetoothUtil", "isGearS2 - true");
            return true;
        }

        DLog.d_service("BluetoothUtil", "isGearS2 - false");
        return false;
    }

    /**
     * Public, unlike the other name checks, but the same contains-based test with a null guard.
     */
    public static boolean isGearFitSeries(String deviceModel) {
        if (deviceModel == null) {
            DLog.d_service("BluetoothUtil", "isGearFitSeries - device name is null : false");
            return false;
        }
        if (deviceModel.contains(GEAR_FIT_SERIES_PREFIX)) {
            DLog.d_service("BluetoothUtil", "isGearFitSeries - true");
            return true;
        }
        DLog.d_service("BluetoothUtil", "isGearFitSeries - false");
        return false;
    }

    private static boolean isGearSportSeries(String deviceModel) {
        if (deviceModel == null) {
            DLog.d_service("BluetoothUtil", "isGearFitSeries - device name is null : false");
            return false;
        }
        if (deviceModel.contains(GEAR_SPORT_SERIES_PREFIX)) {
            DLog.d_service("BluetoothUtil", "isGearSportSeries - true");
            return true;
        }
        DLog.d_service("BluetoothUtil", "isGearSportSeries - false");
        return false;
    }

    public static boolean isSupportedModel(String strDeviceName)
    {
        // Both sides must match. The package must contain a plugin substring, and the device name
        // must contain one of the model substrings for that plugin. Example: a package containing
        // gearoplugin with a name containing SM-R7 gives true. The same name under a package
        // containing only gearfit2plugin gives false.
        String pkgName = getPackageName();
        boolean ret = false;
        DLog.d_service("BluetoothUtil", "current PackageName : " + pkgName + " current Device : " + strDeviceName);
        // strDeviceName is read only once the package matches a plugin substring. A null name then
        // throws NullPointerException inside contains, which is caught below, so a null name
        // yields false in every case.
        try{
            if (pkgName == null) {
                DLog.d_service("BluetoothUtil", "pkgName == null");
                return false;
            }

            if( (pkgName.contains(GEAROPLUGIN) || pkgName.contains(GEARGPLUGIN)) &&
                            (strDeviceName.contains(GEARS4_SERIES) || strDeviceName.contains(GEARS3_SERIES) || strDeviceName.contains(GEAR_POP_SERIES))) {
                ret = true;
            }
            else if( (pkgName.contains(FIT2PLUGIN)) &&
                            (strDeviceName.contains(FIT_SERIES))) {
                ret = true;
            }
            else {
                ret = false;
            }
        }catch(NullPointerException e){
            DLog.d_service("BluetoothUtil", "NullPointerException : "+e.toString());
            ret = false;
        }
        DLog.d_service("BluetoothUtil", "isSupportedModel: " + ret);
        return ret;
    }

    /**
     * getStaticManufactureData hands out this array itself rather than a copy, so all callers
     * share one instance.
     */
    private static final byte[] MANUFACTURE_DATA = { 0x0a, (byte) 0xff, 0x00, 0x75, 0x01, 0x00, 0x02, 0x00, 0x01,
        0x01, 0x02 };

    public static byte[] getStaticManufactureData() {
        DLog.d_service("BluetoothUtil", "getStaticManufactureData");
        return MANUFACTURE_DATA;
    }

    private static final int GEAR_COD_VALUE = 2623236;

    public static int getStaticGearCodValue() {
        DLog.d_service("BluetoothUtil", "getStaticGearCodValue");
        return GEAR_COD_VALUE;
    }


    /**
     * Whether the host is a Samsung device that is not a mass model.
     * @return boolean
     */
    public static boolean isSupportBLEDevice() {

        if (CommonUtils.isSamsungDevice()) {
            if(!CommonUtils.isMassModel()) {
                DLog.d_service("BluetoothUtil", "isSupportBLEDevice  : true");
                return true;
            } else {
                DLog.d_service("BluetoothUtil", "isSupportBLEDevice  : false");
                return false;
            }
        }

        DLog.d_service("BluetoothUtil", "isSupportBLEDevice  : false");
        return false;
    }

    /**
     * Exact package names. isHFPWhiteListPackage compares with equals, so a subpackage or a
     * different case does not match.
     */
    static final String[] HFP_DISCONNECT_WHITE_LIST = new String[] {
        "com.android.systemui",
        "com.android.settings",
        "com.samsung.android.oneconnect",
        "com.samsung.android.gearpplugin",
    };

    public static boolean isHFPWhiteListPackage(String location) {
        // A null location matches no entry, since equals on a non-null string returns false for
        // null. Such a location is logged and rejected.
        for (String pkg : HFP_DISCONNECT_WHITE_LIST) {
            if (pkg.equals(location)) {
                return true;
            }
        }
        DLog.d_service("BluetoothUtil", "isHFPWhiteListPackage - it's not a expected. pkg : " + location);
        return false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isBleScanFilterSupported() {
        boolean res = true;
        // The result depends only on the CommonUtils model check. @TargetApi only silences lint
        // and does not guard this call at run time.
        if (CommonUtils.isNotSupportedScanFilterModel()) {
            res = false;
        }
        DLog.d_service("BluetoothUtil", "isBleScanFilterSupported : " + res);
        return res;
    }

    public static int haveAPInSupportBLE() {
        BluetoothAdapter btAdapter  = BluetoothAdapter.getDefaultAdapter();
        boolean ret = false;

        // With no adapter, ret stays false and the method returns HAVE_API_NOT_SUPPORT.
        // HAVE_NO_API comes only from the factory throwing NoSuchMethodException.
        if (btAdapter != null) {
            try {
                ret = BluetoothAdapterFactory.get().isBLEAutoconnectSupport(btAdapter);
            } catch (NoSuchMethodException e) {
                DLog.w_service("BluetoothUtil", "haveAPInSupportBLE - do NOT have api");
                return BluetoothUtil.HAVE_NO_API;
            }
        }

        if(ret == true) {
            DLog.d_service("BluetoothUtil", "haveAPInSupportBLE - have SupportBLE API & support it");
            return BluetoothUtil.HAVE_API_SUPPORT;
        } else {
            DLog.d_service("BluetoothUtil", "haveAPInSupportBLE - have SupportBLE API but does not support it");
            return BluetoothUtil.HAVE_API_NOT_SUPPORT;
        }
    }

    private static boolean isDisconnectedState() {
        BluetoothAdapter adapter  = BluetoothAdapter.getDefaultAdapter();
        boolean result = false;
        // A missing or disabled adapter returns false, the same answer as a link that is not
        // disconnected.
        if (adapter == null || !adapter.isEnabled()) {
            DLog.w_service("BluetoothUtil", " isDisconnectedState: adapter is null or not enalbed");
            return result;
        }
        // Runs only above API 22. On older releases, or when the factory lacks the method (as an
        // error or as an exception), result stays false.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                int connectionState = BluetoothAdapterFactory.get().getConnectionState(adapter);
                DLog.v_service("BluetoothUtil", "isDisconnectedState with " + connectionState);
                if(connectionState == BluetoothAdapter.STATE_DISCONNECTED) {
                    result = true;
                }

            } catch (NoSuchMethodError e) {
                DLog.w_service("BluetoothUtil", "No Such method Error");
            } catch (NoSuchMethodException e) {
                DLog.w_service("BluetoothUtil", "No Such method Exception");
            }
        }
        return result;
    }

    public static boolean isPaired(String btAddress) {
        boolean isPaired = false;
        BluetoothAdapter BTAdapter = BluetoothAdapter.getDefaultAdapter();
        DLog.d_service("BluetoothUtil", "BTAdapter = " + BTAdapter);
        if (BTAdapter != null) {
            // A disabled adapter reports every address as paired without reading the bonded set. A
            // null adapter reports not paired.
            if(!BTAdapter.isEnabled()) {
                isPaired = true;
            } else {
                DLog.d_service("BluetoothUtil", "isPaired(), deviceID = " + btAddress);
                Set<BluetoothDevice> pairedDevices = BTAdapter.getBondedDevices();
                if (pairedDevices != null && pairedDevices.size() > 0) {
                    for (BluetoothDevice device : pairedDevices) {
                        DLog.d_service("BluetoothUtil", "isPaired(), founded deviceID = " + device.getAddress());
                        // Exact, case-sensitive string match against the address as the platform
                        // returns it.
                        if (device.getAddress().equals(btAddress)) {
                            isPaired = true;
                            break;
                        }
                    }
                }
            }
        }
        return isPaired;
    }

    public static void configHciSnoopLogForExternal(boolean enable,Context context) {
        // Continues when the adapter reports disconnected or when the package is installed, and
        // returns early only when both fail. A missing or disabled adapter makes
        // isDisconnectedState false, so that case rests on the install check and is then stopped
        // by the next guard.
        if(!isDisconnectedState() && !CommonUtils.isInstalledApplication(context,"com.samsung.mobilecare")) {
            DLog.w_service("BluetoothUtil", " configHciSnoopLogForExternal: MC is not installed & not DISCONNECTED status");
            return;
        }

        BluetoothAdapter adapter  = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            DLog.w_service("BluetoothUtil", " configHciSnoopLogForExternal: adapter is null or not enalbed");
            return;
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            boolean result;
            try {
                // The factory's boolean result is only logged. Nothing is returned to the caller,
                // and missing-method failures are swallowed.
                result = BluetoothAdapterFactory.get().configHciSnoopLogForExternal(adapter, enable);
                DLog.v_service("BluetoothUtil", "configHciSnoopLogForExternal with " + enable + " - result : " + result );
            } catch (NoSuchMethodError e) {
                DLog.w_service("BluetoothUtil", "No Such method Error");
            } catch (NoSuchMethodException e) {
                DLog.w_service("BluetoothUtil", "No Such method Exception");
            }
        }
    }

    public static BluetoothDevice getBluetoothDevice(String address) {
        BluetoothAdapter adapter= BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = null;
        // Returns null when there is no adapter. An address getRemoteDevice rejects makes it throw
        // IllegalArgumentException, which is not caught here.
        if (adapter == null) {
            DLog.d_service("BluetoothUtil", "getBluetoothDevice - Bluetooth adapter is null");
        } else {
           device = adapter.getRemoteDevice(address);
        }
        return device;
    }

    public static String convertBRtoLEaddr(String address) {

        DLog.d_service("BluetoothUtil", "convertBRtoLEaddr - " + address);

        byte []addr = {0, 0, 0, 0, 0, 0};
        byte []leAddr = {0, 0, 0, 0, 0, 0};
        int sub = 0;
        int num = 0;
        // Reads six hex pairs at offsets 0, 3, 6, 9, 12 and 15, skipping the single character
        // between them. The input needs at least 17 characters in the usual colon form. A shorter
        // string or a non-hex pair throws.
        for(int i = 0; i < 6; i++) {
            sub = i + i * 2;
            num = Integer.parseInt(address.substring(sub, sub + 2), 16);
            addr[i] = (byte)num;
        }
        // The first byte gets its two top bits set. Each later byte is rotated left by one bit,
        // its top bit moving to the bottom. Example: 00:11:22:33:44:81 gives C0:22:44:66:88:03.
        leAddr[0] = (byte)(0xC0| addr[0]);
        for (int i = 1; i < 6; i++) {
            // The masks stop the sign-extended byte from leaking high bits. For 0x81, (0x01 << 1)
            // | (0x80 >> 7) gives 0x03.
            leAddr[i] = (byte)(((0x7F & addr[i]) << 1) | ((0x80 & addr[i]) >> 7));
        }
        int tmp = 0;
        StringBuilder sb = new StringBuilder();
        tmp = leAddr[0] & 0xFF;
        // tmp/16 == 0 means a single hex digit, so a leading zero keeps each field two characters
        // wide.
        if (tmp/16 == 0 || tmp == 0) {
            sb.append("0").append(Integer.toHexString(tmp));
        } else {
            sb.append(Integer.toHexString(tmp));
        }
        sb.append(":");

        for (int i = 1; i < 6; i++) {
            tmp = leAddr[i] & 0xFF;
            if (tmp/16 == 0 || tmp == 0) {
                sb.append("0").append(Integer.toHexString(tmp));
            } else {
                sb.append(Integer.toHexString(tmp));
            }
            if (i != 5) sb.append(":");
        }

        // Upper-cased because Integer.toHexString yields lower-case digits.
        String resultAddress = sb.toString().toUpperCase();
        DLog.d_service("BluetoothUtil", "convert addr - " + resultAddress);

        return resultAddress;
    }

    /* SCS setting option */
    public static boolean isSCSOptionValue(Context context) {
        boolean checkSCSOption = false;
        // A null context returns false before preferences are touched.
        if(context==null)
        {
            DLog.d_service("BluetoothUtil", "context is null.");
            return false;
        }
        SharedPreferences pref = context.getSharedPreferences("scs_pref_HM", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit;
        try {
            /* get */
            String scs_value = pref.getString("scs_setting_value", "false");
            // Boolean.valueOf gives true for "true" in any letter case and false for anything
            // else, including the default.
            checkSCSOption = Boolean.valueOf(scs_value);
        } catch (ClassCastException e1) {
            // getString throws ClassCastException when the key was stored as a boolean. The
            // fallback reads it as a boolean and rewrites it as a string, so later calls take the
            // string path. If neither type fits, the result is false.
            e1.printStackTrace();
            try {
                /* check old value type */
                checkSCSOption = pref.getBoolean("scs_setting_value", false);
                /* save */
                edit = pref.edit();
                // apply writes in the background, and the value just read is returned either way.
                edit.putString("scs_setting_value", String.valueOf(checkSCSOption));
                edit.apply();
            } catch (ClassCastException e2) {
                e2.printStackTrace();
                return false;
            }
        }
        return checkSCSOption;
    }
}
