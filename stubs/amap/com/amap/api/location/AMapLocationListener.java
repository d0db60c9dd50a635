// Stand-in for the AMap location SDK (a device and a keyed positioning service that can't run on a
// JVM): only the members that the app calls. The fixes come from Android's LocationManager.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
