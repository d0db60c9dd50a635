package red.lilu.autotracks;

import android.app.AlertDialog;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The recording interval chosen on the settings screen reaches the service. */
public class SettingsTest extends AppTest {

    @Test
    public void chosenIntervalReachesService() {
        MainActivity main = launchMain(null);
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        settings.getPreferenceScreen().onItemClick(null, null, 0, 0);
        // the list dialog is drawn on the next frame
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2); // 10秒
        idle();

        pressRecord(main);
        runStartedService();
        assertEquals(10000, shadowOf(locationManager)
                .getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
    }
}
