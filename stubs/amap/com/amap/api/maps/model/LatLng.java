// Stand-in for the AMap map SDK (a native renderer that can't run on a JVM): only the members that
// the app calls. What the app adds to the map is kept, not drawn.
package com.amap.api.maps.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    /**
     * Kept as given, whereas AMap's LatLng clamps latitude and wraps longitude.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
