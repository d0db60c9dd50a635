package red.lilu.autotracks;

import android.location.Location;
import android.location.LocationManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import red.lilu.autotracks.coordinate.LatLngConverter;
import red.lilu.autotracks.coordinate.WgsCoordinate;
import red.lilu.autotracks.track.TrackRecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules that recording and export rest on: which fix is kept, how a duration reads, GCJ-02 to WGS-84. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private static AMapLocation fix(String provider, double latitude, long time, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(116.4);
        location.setTime(time);
        location.setAccuracy(accuracy);
        return new AMapLocation(location);
    }

    @Test
    public void betterLocation() {
        String gps = LocationManager.GPS_PROVIDER;
        AMapLocation current = fix(gps, 39.90, 100000, 50);
        assertTrue(TrackRecorder.isBetterLocation(current, null));
        assertFalse("same place", TrackRecorder.isBetterLocation(fix(gps, 39.90, 200000, 5), current));
        assertTrue("much newer", TrackRecorder.isBetterLocation(fix(gps, 39.91, 131000, 900), current));
        assertFalse("much older", TrackRecorder.isBetterLocation(fix(gps, 39.91, 69000, 5), current));
        assertTrue("more accurate", TrackRecorder.isBetterLocation(fix(gps, 39.91, 90000, 10), current));
        assertFalse("older, less accurate", TrackRecorder.isBetterLocation(fix(gps, 39.91, 90000, 60), current));
        assertTrue("newer, a little less accurate", TrackRecorder.isBetterLocation(fix(gps, 39.91, 110000, 250), current));
        assertFalse("the same from another provider",
                TrackRecorder.isBetterLocation(fix(LocationManager.NETWORK_PROVIDER, 39.91, 110000, 250), current));
        assertFalse("newer, far less accurate", TrackRecorder.isBetterLocation(fix(gps, 39.91, 110000, 251), current));
    }

    @Test
    public void durationForms() {
        assertEquals("1小时2分", DateUtils.formatDuration(3725));
        assertEquals("60分钟", DateUtils.formatDuration(3600));
        assertEquals("42.0秒钟", DateUtils.formatDuration(42));
    }

    @Test
    public void gcjToWgsInsideChinaOnly() {
        LatLng gcj = new LatLng(new WgsCoordinate(31.2304, 121.4737).toGcj().getLatitude(),
                new WgsCoordinate(31.2304, 121.4737).toGcj().getLongitude());
        LatLng wgs = LatLngConverter.gcjToWgs(gcj);
        assertEquals(31.2304, wgs.latitude, 1e-5);
        assertEquals(121.4737, wgs.longitude, 1e-5);
        assertTrue(Math.abs(gcj.longitude - 121.4737) > 1e-3);

        LatLng london = LatLngConverter.gcjToWgs(new LatLng(51.5074, -0.1278));
        assertEquals(51.5074, london.latitude, 1e-9);
        assertEquals(-0.1278, london.longitude, 1e-9);
    }
}
