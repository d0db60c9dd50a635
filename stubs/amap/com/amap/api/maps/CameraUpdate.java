// Stand-in for the AMap map SDK (a native renderer that can't run on a JVM): only the members that
// the app calls. What the app adds to the map is kept, not drawn.
// A camera move: to a point, or to fit bounds with a padding in pixels.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdate {
    public final LatLng target;
    public final LatLngBounds bounds;
    public final int padding;

    CameraUpdate(LatLng target, LatLngBounds bounds, int padding) {
        this.target = target;
        this.bounds = bounds;
        this.padding = padding;
    }
}
