/*
 * Converts an AMap LatLng from GCJ-02 to WGS-84 through GcjCoordinate.toWgs and returns a new
 * LatLng.
 */
package red.lilu.autotracks.coordinate;

import com.amap.api.maps.model.LatLng;

final public class LatLngConverter {
	public static LatLng gcjToWgs(LatLng gcj) {
		GcjCoordinate gcjCoordinate = new GcjCoordinate(gcj.latitude, gcj.longitude);

		WgsCoordinate wgsCoordinate = gcjCoordinate.toWgs();
		return new LatLng(wgsCoordinate.getLatitude(), wgsCoordinate.getLongitude());
	}
}
