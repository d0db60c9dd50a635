/*
 * Base class for a point with latitude and longitude in degrees. Equality and hashing use the
 * values rounded to six decimals, so results that differ only beyond that precision, such as the
 * output of a bisection, compare equal.
 */
package red.lilu.autotracks.coordinate;

import java.text.DecimalFormat;

// 坐标基类(方便二分搜索比较)
public class Coordinate {
	double longitude;
	double latitude;

	/**
	 * Always formats six decimals with rounding, so 39.9042004 and 39.9041996 both become
	 * "39.904200".
	 */
	static DecimalFormat decimalFormat = new DecimalFormat("0.000000");

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	@Override
	public boolean equals(Object object) {
		if (object != this) {
			if (object instanceof Coordinate) {
				Coordinate coordinate = (Coordinate)object;
				// Only the formatted values are compared, not the runtime class, so a
				// GcjCoordinate and a WgsCoordinate with the same numbers are equal.
				if (!decimalFormat.format(this.latitude).equals(decimalFormat.format(coordinate.latitude))
					|| !decimalFormat.format(this.longitude).equals(decimalFormat.format(coordinate.longitude))) {
					return false;
				}
			} else {
				return false;
			}
		}
		return true;
	}

	// 与equals一样按六位小数比较
	@Override
	public int hashCode() {
		// Built from the same formatted strings as equals, so equal objects get equal hashes.
		return (decimalFormat.format(latitude) + decimalFormat.format(longitude)).hashCode();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("latitude:" + latitude);
		builder.append(" longitude:" + longitude);
		return builder.toString();
	}
}
