/*
 * A point in the WGS-84 system that converts forward to GCJ-02. Inside the bounding rectangle it
 * adds the OffsetUtil offset; outside it copies the values unchanged.
 */
package red.lilu.autotracks.coordinate;

// 实现WGS-84坐标系
public class WgsCoordinate extends Coordinate {

	public WgsCoordinate() {}
	public WgsCoordinate(double lat, double lng) {
		latitude = lat;
		longitude = lng;
	}

	// WGS-84转GCJ-02: 中国范围内加上偏移量,范围外保持不变
	public GcjCoordinate toGcj() {
		GcjCoordinate gcjCoordinate;
		if (OffsetUtil.outOfCNGJ(latitude, longitude)) {
			gcjCoordinate = new GcjCoordinate(latitude, longitude);
		} else {
			double[] offset = OffsetUtil.offsetOf(latitude, longitude);
			gcjCoordinate = new GcjCoordinate(latitude + offset[0], longitude + offset[1]);
		}
		return gcjCoordinate;
	}
}
