package com.samsung.accessory.goproviders.shealthproviders.constants;

import com.samsung.accessory.goproviders.shealthproviders.mobileconnection.MobileConnectionManager;

/**
 * The watches and host applications the health provider knows: for each watch model its device
 * type in the manager, its name, its device type in the health app, the sync protocol it speaks
 * and the oldest health app version that can sync with it.
 */
public class Constants {

    /** Watches newer than the ones the code switches on by number. */
    public enum DeviceInformation {
        GEAR_SPORT(1007, "Gear Sport", 10039, 4.0, 5070000, MobileConnectionManager.SAP_SYNC_START_GEARS2),
        GALAXY_WATCH(1008, "Galaxy Watch", 10040, 4.0, 5100000, MobileConnectionManager.SAP_SYNC_START_GEARS2);

        private final int mManagerDeviceType;
        private final String mModelName;
        private final int mHealthDeviceType;
        private final double mSupportedProtocolVersion;
        private final int mMinimumSupportedSamsungHealthVersion;
        private final int mSapSyncStartCode;

        DeviceInformation(int managerDeviceType, String modelName, int healthDeviceType,
                double supportedProtocolVersion, int minimumSupportedSamsungHealthVersion, int sapSyncStartCode) {
            mSapSyncStartCode = sapSyncStartCode;
            mManagerDeviceType = managerDeviceType;
            mModelName = modelName;
            mHealthDeviceType = healthDeviceType;
            mSupportedProtocolVersion = supportedProtocolVersion;
            mMinimumSupportedSamsungHealthVersion = minimumSupportedSamsungHealthVersion;
        }

        public int getManagerDeviceType() {
            return mManagerDeviceType;
        }

        public String getModelName() {
            return mModelName;
        }

        public int getHealthDeviceType() {
            return mHealthDeviceType;
        }

        public double getSupportedProtocolVersion() {
            return mSupportedProtocolVersion;
        }

        public int getMinimumSupportedSamsungHealthVersion() {
            return mMinimumSupportedSamsungHealthVersion;
        }

        /** The message that starts a sync with the health app once the watch is connected. */
        public int getSapSyncStartCode() {
            return mSapSyncStartCode;
        }
    }

    /** The older watches, by their device type in the health app. */
    public enum DeviceInformationBackward {
        GearS2(1003, "Gear S2", 10032),
        GearFit2(1005, "Gear Fit2", 10035),
        GearS3(1006, "Gear S3", 10038);

        private final int mManagerDeviceType;
        private final String mModelName;
        private final int mHealthDeviceType;

        DeviceInformationBackward(int managerDeviceType, String modelName, int healthDeviceType) {
            mManagerDeviceType = managerDeviceType;
            mModelName = modelName;
            mHealthDeviceType = healthDeviceType;
        }

        public String getModelName() {
            return mModelName;
        }

        public int getManagerDeviceType() {
            return mManagerDeviceType;
        }

        public int getHealthDeviceType() {
            return mHealthDeviceType;
        }
    }

    /** The manager applications the provider runs in, by package. */
    public enum ApplicationInformation {
        GEAR_O_PLUGIN("com.samsung.android.gearoplugin", "Gear O Plugin", 50004),
        GEAR_P_PLUGIN("com.samsung.android.gearpplugin", "Gear P Plugin", 50005);

        private final String mPackageName;
        private final String mApplicationName;
        private final int mHealthApplicationType;

        ApplicationInformation(String packageName, String applicationName, int healthApplicationType) {
            mPackageName = packageName;
            mApplicationName = applicationName;
            mHealthApplicationType = healthApplicationType;
        }

        public String getPackageName() {
            return mPackageName;
        }

        public String getApplicationName() {
            return mApplicationName;
        }

        public int getHealthApplicationType() {
            return mHealthApplicationType;
        }
    }
}
