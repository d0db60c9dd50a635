/*
 * A point in the GCJ-02 system. It is converted back to WGS-84 by bisection, with
 * WgsCoordinate.toGcj as the forward function.
 */
package red.lilu.autotracks.coordinate;

// 实现GCJ-02坐标系
public class GcjCoordinate extends Coordinate {

	public GcjCoordinate() {}
	public GcjCoordinate(double lat, double lng) {
		latitude = lat;
		longitude = lng;
	}

	// GCJ-02转WGS-84的逆算法(二分搜索)
	public WgsCoordinate toWgs() {
		// 提供二分搜索范围
		double latMin = latitude - 0.01;
		// The search window is ±0.01 degrees around the GCJ point, and the result is only correct
		// if the true WGS point lies inside it.
		double lngMin = longitude - 0.01;
		double latMax = latitude + 0.01;
		double lngMax = longitude + 0.01;

		WgsCoordinate wgsCoordinate = null;
		// Thirty halvings shrink the 0.02-degree window to about 0.02/2^30 ≈ 1.9e-11 degrees. The
		// loop usually stops earlier, once both errors fall below 1e-6.
		for (int i = 0; i < 30; ++i) {
			double latMid = (latMin + latMax) / 2;
			double lngMid = (lngMin + lngMax) / 2;

			wgsCoordinate = new WgsCoordinate(latMid, lngMid);
			GcjCoordinate gcjCoordinate = wgsCoordinate.toGcj();  // 正算
			// 误差小于0.000001时停止
			double latDelta = gcjCoordinate.getLatitude() - this.getLatitude();
			double lngDelta = gcjCoordinate.getLongitude() - this.getLongitude();
			if (Math.abs(latDelta) < 1e-6 && Math.abs(lngDelta) < 1e-6) {
				break;
			}

			// If the forward result lands above the target, the guess is too high and the upper
			// bound moves down. This assumes the forward map grows with its input on each axis,
			// and the two axes are bisected independently.
			if (latDelta > 0) {
				latMax = latMid;
			} else {
				latMin = latMid;
			}
			if (lngDelta > 0) {
				lngMax = lngMid;
			} else {
				lngMin = lngMid;
			}
		}
		// Returns the last midpoint even if the tolerance was never reached.
		return wgsCoordinate;
	}
}
