/*
 * Runs the app's update flow end to end under Robolectric. Each test writes the version JSON, and
 * sometimes the APK bytes, into a temporary folder that the local UpdateServer rereads on every
 * request. It then launches the main activity and checks the pref_state preferences, the latest
 * dialog, toasts, the Downloads folder and the started install intent. The https.proxyPort and
 * javax.net.ssl.trustStore system properties must be set for the test JVM. Teardown closes both
 * the proxy socket and the HTTPS server so the next test can bind the port again.
 */
package red.lilu.autotracks;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;

import red.lilu.autotracks.AppConstants.PrefKey;
import updateserver.UpdateServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check and download against the update server's stand-in, which the https proxy setting points at. */
public class UpdateTest extends AppTest {
    /**
     * Any bytes will do: the download test compares the saved file with them byte for byte.
     */
    private static final byte[] APK = "an apk's bytes".getBytes(StandardCharsets.UTF_8);

    /**
     * Each test gets a new, empty folder, so app.apk exists only when a test writes it; otherwise
     * the server answers 404.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Path versionJson;
    private Path apk;
    private UpdateServer server;
    private SharedPreferences state;

    @Before
    public void startServer() throws Exception {
        versionJson = folder.getRoot().toPath().resolve("version.json");
        apk = folder.getRoot().toPath().resolve("app.apk");
        // Integer.getInteger gives null when https.proxyPort is unset, and unboxing it here then
        // throws a NullPointerException.
        server = UpdateServer.start(Integer.getInteger("https.proxyPort"),
                Paths.get(System.getProperty("javax.net.ssl.trustStore")), versionJson, apk);
        state = app.getSharedPreferences("pref_state", Context.MODE_PRIVATE);
        // commit is synchronous, so a check date left by an earlier test can't suppress this
        // test's once-a-day check.
        state.edit().clear().commit();
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    /**
     * For example, serve(2, "1.1") writes {"versionCode":2,"versionName":"1.1"}; versionName is
     * inserted without escaping.
     */
    private void serve(int versionCode, String versionName) throws Exception {
        Files.write(versionJson, String.format("{\"versionCode\":%s,\"versionName\":\"%s\"}",
                versionCode, versionName).getBytes(StandardCharsets.UTF_8));
    }

    private void answerUpdate() {
        launchMain(null);
        // button1 is the dialog's positive button; if no dialog was shown, getLatestDialog is null
        // and this throws.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick(); // 更新
        idle();
    }

    /**
     * File.listFiles returns null, not an empty array, if the Downloads folder doesn't exist.
     */
    private File[] downloads() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .listFiles((dir, name) -> name.endsWith(".apk"));
    }

    @Test
    public void newerVersionIsKeptAndOfferedOnceADay() throws Exception {
        serve(2, "1.1");
        launchMain(null);
        // The first launch stores the offered name together with today's date in the form
        // DateUtils uses.
        assertEquals("1.1", state.getString(PrefKey.UPDATE_VERSION_NEW_VERSION.name(), null));
        assertEquals(DateUtils.DATE_FORMAT.format(new Date()),
                state.getString(PrefKey.UPDATE_VERSION_CHECK_DATE.name(), null));
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("1.1"));

        // Same day, newer offer: the name stays 1.1, which shows the launch made no second check.
        serve(3, "1.2");
        launchMain(null);
        assertEquals("1.1", state.getString(PrefKey.UPDATE_VERSION_NEW_VERSION.name(), null));
    }

    @Test
    public void sameVersionIsNotOffered() throws Exception {
        // Expects a served versionCode of 1 not to count as newer, so no name is stored and no
        // dialog shows.
        serve(1, "1.0");
        launchMain(null);
        assertNull(state.getString(PrefKey.UPDATE_VERSION_NEW_VERSION.name(), null));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void emptyAnswerIsNotOffered() throws Exception {
        // An empty version.json is still served with status 200 and an empty body rather than 404,
        // so the app gets an answer it can't parse.
        Files.write(versionJson, new byte[0]);
        launchMain(null);
        assertNull(state.getString(PrefKey.UPDATE_VERSION_NEW_VERSION.name(), null));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void updateDownloadsAndInstallsApk() throws Exception {
        serve(2, "1.1");
        Files.write(apk, APK);
        answerUpdate();

        File[] files = downloads();
        assertEquals(1, files.length);
        assertArrayEquals(APK, Files.readAllBytes(files[0].toPath()));
        // Both keys are removed once the update is taken, so the next launch checks again.
        assertNull(state.getString(PrefKey.UPDATE_VERSION_NEW_VERSION.name(), null));
        assertNull(state.getString(PrefKey.UPDATE_VERSION_CHECK_DATE.name(), null));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file://" + files[0], install.getDataString());
    }

    @Test
    public void failedDownloadShowsToastAndLeavesNoFile() throws Exception {
        serve(2, "1.1");
        // No APK was written, so the download request gets a 404, which should end in the toast
        // and no saved file.
        answerUpdate();
        assertEquals("没能下载更新，请稍后再试！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, downloads().length);
    }
}
