// Stand-in for the AMap location SDK (a device and a keyed positioning service that can't run on a
// JVM): only the members that the app calls. A fix is an android.location.Location with an error
// code and a type: 1 for a GPS fix, 2 for a network fix.
package com.amap.api.location;

import android.location.Location;
import android.location.LocationManager;

public class AMapLocation extends Location {
    public static final int LOCATION_TYPE_GPS = 1;

    int errorCode;
    String errorInfo = "success";

    public AMapLocation(Location location) {
        super(location);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public int getLocationType() {
        return LocationManager.GPS_PROVIDER.equals(getProvider()) ? LOCATION_TYPE_GPS : 2;
    }
}
