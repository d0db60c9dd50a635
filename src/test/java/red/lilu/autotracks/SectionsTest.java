package red.lilu.autotracks;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.PolylineOptions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import red.lilu.autotracks.provider.Point;
import red.lilu.autotracks.provider.Section;
import red.lilu.autotracks.track.TrackRecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The list of sections, and one section on the map, deleted or exported. */
public class SectionsTest extends AppTest {

    /** Records a section and taps it in MainActivity's list: the intent that opens its map. */
    private Intent tapRecordedSection() {
        MainActivity main = recordSection(39.90, 39.91, 39.92);
        ListView list = (ListView) main.findViewById(R.id.sectionList);
        list.performItemClick(null, 0, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    private TracksMapActivity openRecordedSection() {
        TracksMapActivity map = Robolectric.buildActivity(TracksMapActivity.class, tapRecordedSection()).setup().get();
        idle();
        return map;
    }

    /** Exports the shown section: the KML file's name and text. */
    private String[] export(TracksMapActivity map) throws Exception {
        shadowOf(map).clickMenuItem(R.id.action_export);
        idle();
        ContentValues section = TrackRecorder.getSectionList(app.getContentResolver()).get(0);
        String name = String.format("轨迹-%s-Google.kml", new SimpleDateFormat("yyyyMMdd'T'HHmm")
                .format(DateUtils.parseDateTime(section.getAsString("_time"))));
        File kml = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
        return new String[] {name, new String(Files.readAllBytes(kml.toPath()), StandardCharsets.UTF_8)};
    }

    @Test
    public void listShowsSectionsNewestFirst() {
        recordSection(39.90, 39.91);
        MainActivity main = recordSection(39.90, 39.91, 39.92, 39.93, 39.94, 39.95, 39.96, 39.97);

        ListView list = (ListView) main.findViewById(R.id.sectionList);
        assertEquals(2, list.getCount());
        assertTrue(list.getItemAtPosition(0).toString().endsWith("1分钟\n7.8km  平均时速18.0"));
        assertTrue(list.getItemAtPosition(1).toString().endsWith("10.0秒钟\n1.1km  平均时速18.0"));
    }

    @Test
    public void tapShowsSectionOnMap() {
        TracksMapActivity map = openRecordedSection();
        AMap aMap = ((TextureMapView) map.findViewById(R.id.mapView)).getMap();

        assertEquals(2, aMap.markers.size());
        assertEquals(R.drawable.ic_qi, aMap.markers.get(0).getIcon().resourceId);
        assertEquals(39.90, aMap.markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(R.drawable.ic_zhong, aMap.markers.get(1).getIcon().resourceId);
        assertEquals(39.92, aMap.markers.get(1).getPosition().latitude, 1e-9);
        PolylineOptions line = aMap.polylines.get(0);
        assertEquals(0xffff0000, line.getColor());
        assertEquals(3, line.getPoints().size());
        assertEquals(39.90, aMap.camera.bounds.southwest.latitude, 1e-9);
        assertEquals(39.92, aMap.camera.bounds.northeast.latitude, 1e-9);
    }

    @Test
    public void removeAsksThenDeletesSectionAndPoints() {
        TracksMapActivity map = openRecordedSection();
        shadowOf(map).clickMenuItem(R.id.action_remove);
        idle();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick(); // 保留
        idle();
        assertEquals(1, count(Section.CONTENT_URI, null));
        assertFalse(map.isFinishing());

        shadowOf(map).clickMenuItem(R.id.action_remove);
        idle();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick(); // 删除
        idle();
        assertEquals(0, count(Section.CONTENT_URI, null));
        assertEquals(0, count(Point.CONTENT_URI, null));
        assertTrue(map.isFinishing());
    }

    @Test
    public void exportWritesKmlInWgs84ToDownloads() throws Exception {
        TracksMapActivity map = openRecordedSection();
        String[] kml = export(map);
        String text = kml[1];
        assertEquals(3, text.split("<Placemark>").length - 2);
        // GCJ-02 39.90,116.4 lies about 0.0014,0.0061 off its WGS-84 position
        assertTrue(text, text.contains(" 116.393") && text.contains(",39.898"));

        TextView snackbar = (TextView) map.findViewById(android.support.design.R.id.snackbar_text);
        assertTrue(snackbar.getText().toString().endsWith(kml[0]));
    }

    @Test
    public void exportBeforeMapLoadsWritesEveryPoint() throws Exception {
        // created but not yet resumed: the map hasn't loaded the points
        TracksMapActivity map = Robolectric.buildActivity(TracksMapActivity.class, tapRecordedSection()).create().get();
        assertEquals(3, export(map)[1].split("<Placemark>").length - 2);
    }
}
