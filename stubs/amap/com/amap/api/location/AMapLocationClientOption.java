// Stand-in for the AMap location SDK (a device and a keyed positioning service that can't run on a
// JVM): only the members that the app calls.
package com.amap.api.location;

public class AMapLocationClientOption {
    /** Hight_Accuracy: GPS and network fixes together. */
    public enum AMapLocationMode {
        Hight_Accuracy
    }

    long interval = 2000;

    /** Hight_Accuracy is the only mode, and the client always asks for both kinds of fix. */
    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setInterval(long millis) {
        interval = millis;
        return this;
    }

    /** No positioning request goes over the network here. */
    public AMapLocationClientOption setHttpTimeOut(long millis) {
        return this;
    }
}
