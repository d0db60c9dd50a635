package red.lilu.autotracks;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.Button;

import com.amap.api.location.AMapLocationListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import red.lilu.autotracks.AppConstants.NotificationType;
import red.lilu.autotracks.provider.Point;
import red.lilu.autotracks.provider.Section;
import red.lilu.autotracks.track.AmapTrackReceiver;
import red.lilu.autotracks.track.AmapTrackService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recording from MainActivity's button through the service. */
public class TrackingTest extends AppTest {

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void startButtonOpensSectionAndStartsService() {
        MainActivity main = launchMain(null);
        assertEquals("开始记录", ((Button) main.findViewById(R.id.recordButton)).getText());
        pressRecord(main);

        assertTrue(sectionId() > 0);
        assertEquals(1, count(Section.CONTENT_URI, "_id=" + sectionId()));
        assertEquals("停止记录", ((Button) main.findViewById(R.id.recordButton)).getText());
        // the alarm went off at once and its receiver asked for the service
        runStartedService();
        assertEquals("正在获取位置", notificationText(NotificationType.TRACK_NOTIFICATION));
    }

    @Test
    public void fixesAreStoredWithSpeedAndMileage() {
        pressRecord(launchMain(null));
        runStartedService();
        sendFix(LocationManager.GPS_PROVIDER, 39.90, 116.4, T0);
        sendFix(LocationManager.GPS_PROVIDER, 39.91, 116.4, T0 + 10000);

        Cursor points = query(Point.CONTENT_URI, "_section_id=" + sectionId());
        assertEquals(2, points.getCount());
        points.moveToFirst();
        assertEquals(18.0, points.getDouble(points.getColumnIndex(Point.SPEED)), 1e-6);
        assertEquals(0, points.getDouble(points.getColumnIndex(Point.MILEAGE)), 1e-6);
        points.moveToLast();
        assertEquals(1110, points.getDouble(points.getColumnIndex(Point.MILEAGE)), 5);
        points.close();
        assertEquals("1.1km 时速18.0", notificationText(NotificationType.TRACK_NOTIFICATION));
        // each start re-arms the restart alarm 15 minutes ahead
        long due = alarms().peekNextScheduledAlarm().triggerAtTime - SystemClock.elapsedRealtime();
        assertEquals(15 * 60 * 1000, due, 1000);
    }

    @Test
    public void unusableFixesAreShownButNotStored() {
        pressRecord(launchMain(null));
        runStartedService();

        sendFix(LocationManager.NETWORK_PROVIDER, 39.90, 116.4, T0);
        assertEquals("等待GPS信号", notificationText(NotificationType.TRACK_NOTIFICATION));
        sendFix(LocationManager.GPS_PROVIDER, 39.90, 116.4, T0);
        sendFix(LocationManager.GPS_PROVIDER, 39.90, 116.4, T0 + 10000);
        assertEquals("位置没有变化", notificationText(NotificationType.TRACK_NOTIFICATION));
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        idle();
        assertTrue(notificationText(NotificationType.TRACK_NOTIFICATION).startsWith("错误:"));
        // the location client may hand on no fix at all
        ((AMapLocationListener) ReflectionHelpers.getField(service, "locationListener")).onLocationChanged(null);
        assertEquals("错误:没有定位结果", notificationText(NotificationType.TRACK_NOTIFICATION));
        assertEquals(1, count(Point.CONTENT_URI, "_section_id=" + sectionId()));
    }

    @Test
    public void gpsSwitchedOffStopsServiceAndRecording() {
        pressRecord(launchMain(null));
        AmapTrackService service = runStartedService();
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle();

        assertTrue(shadowOf(service).isStoppedBySelf());
        Intent shutdown = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), shutdown.getComponent().getClassName());
        launchMain(shutdown);
        assertEquals(0, sectionId());
        assertEquals("android.intent.action.ACTION_SHUTDOWN", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void stopButtonEndsRecordingAndWritesSummary() {
        MainActivity main = recordSection(39.90, 39.91, 39.93);
        Button button = (Button) main.findViewById(R.id.recordButton);
        assertEquals("开始记录", button.getText());

        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, AmapTrackReceiver.class)));
        assertNull(notificationText(NotificationType.TRACK_NOTIFICATION));
        assertEquals(0, sectionId());

        Cursor section = query(Section.CONTENT_URI, null);
        assertTrue(section.moveToFirst());
        Cursor points = query(Point.CONTENT_URI, null);
        points.moveToFirst();
        assertEquals(points.getLong(0), section.getLong(section.getColumnIndex(Section.START_LOCATION)));
        points.moveToLast();
        assertEquals(points.getLong(0), section.getLong(section.getColumnIndex(Section.END_LOCATION)));
        assertEquals(20, section.getInt(section.getColumnIndex(Section.TOTAL_SECONDS)));
        assertEquals(3335, section.getDouble(section.getColumnIndex(Section.MILEAGE)), 10);
        assertEquals(18.0, section.getDouble(section.getColumnIndex(Section.AVG_SPEED)), 1e-6);
        section.close();
        points.close();
    }

    @Test
    public void sectionWithoutPointIsDeletedOnStop() {
        recordSection();
        assertEquals(0, count(Section.CONTENT_URI, null));
    }

    @Test
    public void bootRestartsServiceOnSameSectionAndMileage() {
        pressRecord(launchMain(null));
        long section = sectionId();
        AmapTrackService killed = runStartedService();
        sendFix(LocationManager.GPS_PROVIDER, 39.90, 116.4, T0);
        sendFix(LocationManager.GPS_PROVIDER, 39.91, 116.4, T0 + 10000);
        killed.onDestroy();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        runStartedService();
        sendFix(LocationManager.GPS_PROVIDER, 39.92, 116.4, T0 + 20000);

        Cursor points = query(Point.CONTENT_URI, "_section_id=" + section);
        assertEquals(3, points.getCount());
        points.moveToLast();
        assertEquals(2220, points.getDouble(points.getColumnIndex(Point.MILEAGE)), 10);
        points.close();
    }

    @Test
    public void gpsOffAtStartAsksToOpenSettings() {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity main = launchMain(null);
        pressRecord(main);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick(); // 算了
        idle();
        assertEquals(0, sectionId());

        pressRecord(main);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick(); // 前去打开
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(AppConstants.GpsRequest.OPEN_GPS_SETTING.ordinal(), settings.requestCode);
        assertFalse(sectionId() > 0);

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(main).receiveResult(settings.intent, 0, null);
        idle();
        assertTrue(sectionId() > 0);
    }
}
