package red.lilu.autotracks.model;

/**
 * 导出kml的轨迹点
 */
public class KmlTrackData {
    private String when;
    private double longitude;
    private double latitude;
    private double altitude;

    /**
     * @param when ISO时间 yyyy-MM-dd'T'HH:mm:ssz
     */
    public KmlTrackData(String when, double longitude, double latitude, double altitude) {
        this.when = when;
        this.longitude = longitude;
        this.latitude = latitude;
        this.altitude = altitude;
    }

    public String getWhen() {
        return when;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getAltitude() {
        return altitude;
    }
}
