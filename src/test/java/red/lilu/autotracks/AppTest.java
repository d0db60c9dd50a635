package red.lilu.autotracks;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Date;
import java.util.concurrent.Executor;

import red.lilu.autotracks.track.AmapTrackService;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the phone's part for the tests: alarms go off when due, AsyncTasks run as they start,
 * GPS fixes come through the LocationManager, and the services the app starts are run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final long T0 = 1500000000000L;

    Application app;
    LocationManager locationManager;
    AmapTrackService service;

    @Before
    public void playPhone() {
        app = RuntimeEnvironment.getApplication();
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ShadowAlarmManager.setAutoSchedule(true);
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        // today's update check is done: only UpdateTest talks to the update server
        app.getSharedPreferences("pref_state", Context.MODE_PRIVATE).edit()
                .putString(AppConstants.PrefKey.UPDATE_VERSION_CHECK_DATE.name(),
                        DateUtils.DATE_FORMAT.format(new Date())).commit();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    MainActivity launchMain(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    void pressRecord(MainActivity main) {
        main.findViewById(R.id.recordButton).performClick();
        idle();
    }

    /** Runs the next service start that the app asked for, as Android would. */
    AmapTrackService runStartedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        service = Robolectric.buildService(AmapTrackService.class, intent).create().startCommand(0, 1).get();
        return service;
    }

    void sendFix(String provider, double latitude, double longitude, long time) {
        Location fix = new Location(provider);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(time);
        fix.setElapsedRealtimeNanos((time - T0) * 1000000L);
        fix.setAccuracy(5);
        fix.setSpeed(5);
        shadowOf(locationManager).simulateLocation(fix);
        idle();
    }

    String notificationText(AppConstants.NotificationType type) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(type.ordinal());
        return notification == null ? null : notification.extras.getString(Notification.EXTRA_TEXT);
    }

    Cursor query(Uri uri, String where) {
        return app.getContentResolver().query(uri, null, where, null, "_id asc");
    }

    int count(Uri uri, String where) {
        Cursor cursor = query(uri, where);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    long sectionId() {
        return app.getSharedPreferences("pref_track", Context.MODE_PRIVATE)
                .getLong(AppConstants.TempKey.TEMP_SECTION_ID.name(), 0);
    }

    /** Records one section through the app: the start button, the service, one GPS fix each 10 s
     * at the given latitudes, the stop button. */
    MainActivity recordSection(double... latitudes) {
        MainActivity main = launchMain(null);
        pressRecord(main);
        runStartedService();
        for (int i = 0; i < latitudes.length; i++) {
            sendFix(LocationManager.GPS_PROVIDER, latitudes[i], 116.4, T0 + i * 10000);
        }
        pressRecord(main);
        // the stop command reaches the running service
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        service.onDestroy();
        return main;
    }
}
