// Stand-in for the watch and its accessory framework: the watch-side service an agent talks to,
// the watch's end of one service profile.
package com.samsung.android.sdk.accessory;

/**
 * Each field comes from one watch and one profile at construction; the peer id is the watch
 * address with the profile id appended.
 */
public class SAPeerAgent {
    final Watch mWatch;
    final ServiceProfiles.Profile mProfile;
    private final String mPeerId;
    private final String mAppName;
    private final String mProfileVersion;

    SAPeerAgent(Watch watch, ServiceProfiles.Profile profile) {
        mWatch = watch;
        mProfile = profile;
        mPeerId = watch.getAddress() + profile.id;
        mAppName = profile.name;
        mProfileVersion = profile.version;
    }

    public SAAccessory getAccessory() {
        return mWatch.getAccessory();
    }

    public String getAccessoryId() {
        return mWatch.getAccessory().getAccessoryId();
    }

    public String getPeerId() {
        return mPeerId;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getProfileVersion() {
        return mProfileVersion;
    }

    public String getContainerId() {
        return null;
    }

    public int getMaxAllowedDataSize() {
        return Watch.MAX_DATA_SIZE;
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "SAPeerAgent[" + mPeerId + ", " + mProfileVersion + "]";
    }
}
