/*
 * Supplies the GCJ-02 offset: a bounding-rectangle test and, for a WGS-84 point, the offset in
 * degrees. offsetOf recentres the point on longitude 105, latitude 35 and feeds it to the two
 * polynomial-and-sine functions. It then converts their results into degrees by dividing by the
 * ellipsoid's curvature radii.
 */
package red.lilu.autotracks.coordinate;

// 偏移量工具
public class OffsetUtil {
	// 中国地理区域编码
	private static final double xMinGJ = 72.004;
	private static final double xMaxGJ = 137.8347;
	private static final double yMinGJ = 0.8293;
	private static final double yMaxGJ = 55.8271;

	// 判断是否中国
	public static boolean outOfCNGJ(double latitude, double longitude) {
        // The test is a plain longitude/latitude rectangle, not a border outline; toGcj leaves
        // points outside it unshifted.
        return longitude < xMinGJ || longitude > xMaxGJ || latitude < yMinGJ || latitude > yMaxGJ;
    }

	// A,E参数:
	private static final double a = 6378245.0;      // 长半径
	private static final double ee = 0.00669342162296594323;    // 偏心率平方

	public static double transformLatitude(double lng, double lat) {   // 这里就是lng,lat别看了
		// Receives values already recentred by offsetOf; both functions take (lng, lat) in that
		// order.
		double lat_lat = -100 + 2 * lng + 3 * lat + 0.2 * lat * lat + 0.1 * lng * lat + 0.2 * Math.sqrt(Math.abs(lng));
		lat_lat += (20.0 * Math.sin(6.0 * lng * Math.PI) + 20.0 * Math.sin(2.0 * lng * Math.PI)) * 2.0 / 3.0;
		lat_lat += (20.0 * Math.sin(lat * Math.PI) + 40.0 * Math.sin(lat / 3.0 * Math.PI)) * 2.0 / 3.0;
		lat_lat += (160.0 * Math.sin(lat / 12.0 * Math.PI) + 320 * Math.sin(lat * Math.PI / 30.0)) * 2.0 / 3.0;
		return lat_lat;
	}

	public static double transformLongitude(double lng, double lat) {
		double lon_lon = 300.0 + lng + 2.0 * lat + 0.1 * lng * lng + 0.1 * lng * lat + 0.1 * Math.sqrt(Math.abs(lng));
		lon_lon += (20.0 * Math.sin(6.0 * lng * Math.PI) + 20.0 * Math.sin(2.0 * lng * Math.PI)) * 2.0 / 3.0;
		lon_lon += (20.0 * Math.sin(lng * Math.PI) + 40.0 * Math.sin(lng / 3.0 * Math.PI)) * 2.0 / 3.0;
		lon_lon += (150.0 * Math.sin(lng / 12.0 * Math.PI) + 300.0 * Math.sin(lng / 30.0 * Math.PI)) * 2.0 / 3.0;
		return lon_lon;
	}

	// 获得偏移量
	public static double[] offsetOf(double latitude, double longitude) {
		double lat_lat = transformLatitude(longitude - 105.0d, latitude - 35.0d);
		double lon_lon = transformLongitude(longitude - 105.0d, latitude - 35.0d);
		double radlat = latitude / 180.0 * Math.PI;
		double magic = Math.sin(radlat);
		magic = 1 - ee * magic * magic;
		double sqrtmagic = Math.sqrt(magic);
		// a(1−ee)/(magic·sqrtmagic) is the meridian radius of curvature at this latitude; dividing
		// by it times π/180 turns the shift into degrees of latitude.
		lat_lat = (lat_lat * 180.0) / ((a * (1 - ee)) / (magic * sqrtmagic) * Math.PI);
		// a/sqrtmagic is the prime-vertical radius, and times cos(latitude) it gives the radius of
		// the parallel; dividing turns the shift into degrees of longitude.
		lon_lon = (lon_lon * 180.0) / (a / sqrtmagic * Math.cos(radlat) * Math.PI);
		// Index 0 is the latitude offset and index 1 the longitude offset, the order
		// WgsCoordinate.toGcj reads them in.
		return new double[] {lat_lat, lon_lon};
	}
}
