// Stand-in for the vendor's analytics SDK: the tracking configuration. Nothing is sent anywhere, so
// nothing of it is kept.
package com.samsung.context.sdk.samsunganalytics;

public class Configuration {

    public Configuration setTrackingId(String trackingId) {
        return this;
    }

    public Configuration setVersion(String version) {
        return this;
    }

    public Configuration enableAutoDeviceId() {
        return this;
    }
}
