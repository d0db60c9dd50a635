/*
 * Shows one recorded section on an AMap map and offers deleting it or exporting it as a Google
 * Earth KML file. The section row arrives as a ContentValues intent extra. Once the map has
 * loaded, the points are read through TrackRecorder and drawn as start and end markers plus a red
 * line, and the camera is fitted to them. The trackPoints list is shared between map loading and
 * export, and whichever runs first fills it. Deletion waits for the positive button of a confirm
 * dialog, which calls back into this activity, and then closes the screen.
 */
package red.lilu.autotracks;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Xml;
import android.view.Menu;
import android.view.MenuItem;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlSerializer;

import red.lilu.autotracks.common.ConfirmDialogFragment;
import red.lilu.autotracks.coordinate.LatLngConverter;
import red.lilu.autotracks.model.KmlTrackData;
import red.lilu.autotracks.track.TrackRecorder;

/**
 * Implementing ConfirmListener lets the remove dialog report its button clicks back to
 * onPositiveClick and onNegativeClick.
 */
public class TracksMapActivity extends AppCompatActivity implements ConfirmDialogFragment.ConfirmListener {

    private TextureMapView mapView;
    private AMap aMap;
    /**
     * This is the section row passed by the caller; its _id, _time, _start_address and
     * _end_address values are read.
     */
    private ContentValues sectionValues;
    /**
     * This stays null until onMapLoaded or the first export loads it; export checks for null
     * before reading it.
     */
    private ArrayList<KmlTrackData> trackPoints;
    private PolylineOptions polylineOptions;
    private LatLngBounds.Builder boundsBuilder;
    /**
     * This gives a minute-precision stamp with no separators for the export file name. Two exports
     * of the same section write the same name, and FileOutputStream then overwrites the earlier
     * file.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmm");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracks_map);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The extra must be present, because the next line reads _id from it and would throw
        // NullPointerException on null.
        sectionValues = getIntent().getParcelableExtra("EXTRA_SECTION_VALUES");
        Log.d("TracksMapActivity", String.format("轨迹ID:%s", sectionValues.getAsLong("_id")));

        mapView = (TextureMapView) findViewById(R.id.mapView);
        // The map view must receive the saved state here; the lifecycle methods below forward
        // onResume, onPause and onDestroy to it in the same way.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.getUiSettings().setCompassEnabled(true);
        aMap.getUiSettings().setScaleControlsEnabled(true);
        // This fixed starting centre is only shown until onMapLoaded moves the camera to fit the
        // track.
        aMap.moveCamera(CameraUpdateFactory.newLatLng(
                new LatLng(32.101190, 105.117188)));
        // Points are loaded once the map finishes loading; an export before then loads them itself.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                // This reloads from the content resolver on every map load, replacing any list an
                // earlier export had already read.
                trackPoints = TrackRecorder.getKmlTrackData(
                        getContentResolver(), sectionValues.getAsLong("_id"));
                // 添加起点终点
                MarkerOptions startMarkerOption = new MarkerOptions();
                // This reads the first and last elements, so an empty section throws
                // IndexOutOfBoundsException. A one-point section puts both markers on the same
                // spot.
                startMarkerOption.position(new LatLng(
                        trackPoints.get(0).getLatitude(), trackPoints.get(0).getLongitude()));
                startMarkerOption.icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.ic_qi));
                aMap.addMarker(startMarkerOption);
                MarkerOptions stopMarkerOption = new MarkerOptions();
                stopMarkerOption.position(new LatLng(
                        trackPoints.get(trackPoints.size() - 1).getLatitude(),
                        trackPoints.get(trackPoints.size() - 1).getLongitude()));
                stopMarkerOption.icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.ic_zhong));
                aMap.addMarker(stopMarkerOption);
                // 添加轨迹
                boundsBuilder = new LatLngBounds.Builder();
                polylineOptions = new PolylineOptions();
                // Each point both extends the line and widens the bounds, so the camera fit below
                // covers the whole drawn track.
                for (KmlTrackData data : trackPoints) {
                    LatLng latlng = new LatLng(data.getLatitude(), data.getLongitude());
                    polylineOptions.add(latlng);
                    boundsBuilder.include(latlng);
                }
                // The line is 9 pixels wide and drawn in opaque red, read as ARGB 0xffff0000.
                aMap.addPolyline(polylineOptions.width(9).geodesic(true).color(0xffff0000));
                // The padding of 60 pixels keeps the markers and line off the edges of the view.
                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
                        boundsBuilder.build(), 60));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tracks_map, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_remove) {
            // Nothing is deleted here; the dialog only asks, and onPositiveClick does the
            // deletion.
            DialogFragment newFragment = new ConfirmDialogFragment();
            Bundle args = new Bundle();
            // The dialog texts and button labels are passed under these three argument keys.
            args.putString("message", "删除之后不可恢复！");
            args.putString("positiveName", "删除");
            args.putString("negativeName", "保留");
            newFragment.setArguments(args);
            newFragment.show(getSupportFragmentManager(), "removeSectionNoticeDialogFragment");
            return true;
        } else if (id == R.id.action_export) {
            // Export failures are logged and shown to the user.
            try {
                if (trackPoints == null) { // 地图还没加载完
                    // This is the same query onMapLoaded runs, so the export does not depend on
                    // the map having drawn.
                    trackPoints = TrackRecorder.getKmlTrackData(
                            getContentResolver(), sectionValues.getAsLong("_id"));
                }
                File file = exportKml(trackPoints);
                // LENGTH_INDEFINITE keeps the file name on screen until the user dismisses it or
                // another Snackbar replaces it.
                Snackbar.make(mapView,
                        String.format("存到了手机Download文件夹中，名称：\n%s", file.getName()),
                        Snackbar.LENGTH_INDEFINITE).show();
            } catch (IOException | IllegalArgumentException | IllegalStateException
                    | ParseException e) {
                e.printStackTrace();
                Snackbar.make(mapView, "没能导出轨迹！", Snackbar.LENGTH_LONG).show();
            }
        }

        // The export branch also reaches this line, as does any other item such as home-up. Only
        // the remove branch returns true early.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onPositiveClick(DialogFragment dialog) {
        // The row is deleted first and the activity is finished afterwards, because this screen
        // has nothing left to show once its section is gone.
        TrackRecorder.deleteSection(getContentResolver(), sectionValues.getAsLong("_id"));
        dialog.dismiss();
        finish();
    }

    @Override
    public void onNegativeClick(DialogFragment dialog) {

    }

    /**
     * 导出 Google Earth 的 kml 文件
     */
    protected File exportKml(ArrayList<KmlTrackData> trackPoints) throws IOException,
            IllegalArgumentException, IllegalStateException, ParseException {

        // The _time value must match the yyyy-MM-dd HH:mm:ss.SSS pattern. Otherwise the
        // ParseException propagates to the export handler, which shows the failure message.
        Date sectionTime = DateUtils.DATE_TIME_FORMAT
                .parse(sectionValues.getAsString("_time"));
        // The file goes into the public Downloads folder and is named 轨迹-<stamp>-Google.kml, using
        // the stamp from dateFormat.
        File file = new File(Environment.getExternalStoragePublicDirectory
                (Environment.DIRECTORY_DOWNLOADS), String.format("轨迹-%s-Google.kml",
                dateFormat.format(sectionTime)));
        FileOutputStream fos = new FileOutputStream(file);
        XmlSerializer serializer = Xml.newSerializer();
        // The stream encoding is set to match the UTF-8 declared in the XML header, so the Chinese
        // text in the document is written correctly.
        serializer.setOutput(fos, "utf-8");
        serializer.startDocument("UTF-8", null);
        serializer.startTag(null, "kml");
        serializer.attribute(null, "xmlns", "http://www.opengis.net/kml/2.2");
        serializer.startTag(null, "Document");
        serializer.startTag(null, "name");
        serializer.text(getText(R.string.app_name).toString());
        serializer.endTag(null, "name");
        serializer.startTag(null, "description");
        serializer.text(DateUtils.MINUTE_FORMAT.format(sectionTime));
        serializer.endTag(null, "description");
        serializer.startTag(null, "Placemark");
        serializer.startTag(null, "name");
        serializer.text("轨迹路径");
        serializer.endTag(null, "name");
        serializer.startTag(null, "description");
        // A CDATA section lets the two addresses and the raw <br/> between them pass through
        // without XML escaping.
        serializer.cdsect(String.format("%s<br/>%s",
                sectionValues.getAsString("_start_address"),
                sectionValues.getAsString("_end_address")));
        serializer.endTag(null, "description");
        serializer.startTag(null, "LineString");
        // With extrude and tessellate set to 0 and altitudeMode set to clampToGround, the line is
        // drawn on the terrain, and the altitudes written below do not lift it.
        serializer.startTag(null, "extrude");
        serializer.text("0");
        serializer.endTag(null, "extrude");
        serializer.startTag(null, "tessellate");
        serializer.text("0");
        serializer.endTag(null, "tessellate");
        serializer.startTag(null, "altitudeMode");
        serializer.text("clampToGround");
        serializer.endTag(null, "altitudeMode");
        serializer.startTag(null, "coordinates");
        for (KmlTrackData data : trackPoints) {
            // Every point is passed through gcjToWgs before it is written, both here and in the
            // timeline loop below.
            LatLng wgs = LatLngConverter.gcjToWgs(new LatLng(
                    data.getLatitude(), data.getLongitude()));
            // KML orders each tuple as longitude,latitude,altitude, the reverse of LatLng. The
            // surrounding spaces separate the tuples, which all go into one text node.
            serializer.text(String.format(" %s,%s,%s ",
                    wgs.longitude, wgs.latitude, data.getAltitude()));
        }
        serializer.endTag(null, "coordinates");
        serializer.endTag(null, "LineString");
        serializer.endTag(null, "Placemark");
        serializer.startTag(null, "Folder");
        serializer.startTag(null, "name");
        serializer.text("时间轴");
        serializer.endTag(null, "name");
        serializer.startTag(null, "description");
        serializer.text("按时间标注的地点列表");
        serializer.endTag(null, "description");
        // This second pass writes one timestamped Placemark per point inside a Folder, so Google
        // Earth can show the track as a timeline.
        for (KmlTrackData data : trackPoints) {
            serializer.startTag(null, "Placemark");
            serializer.startTag(null, "name");
            // getWhen must match ISO_FORMAT, yyyy-MM-dd'T'HH:mm:ssz, or a ParseException ends the
            // export. Only HH:mm:ss is used as the label, while the raw string goes into <when>.
            serializer.text(DateUtils.TIME_FORMAT.format(DateUtils.ISO_FORMAT
                    .parse(data.getWhen())));
            serializer.endTag(null, "name");
            serializer.startTag(null, "TimeStamp");
            serializer.startTag(null, "when");
            serializer.text(data.getWhen());
            serializer.endTag(null, "when");
            serializer.endTag(null, "TimeStamp");
            serializer.startTag(null, "Point");
            serializer.startTag(null, "coordinates");
            LatLng wgs = LatLngConverter.gcjToWgs(new LatLng(
                    data.getLatitude(), data.getLongitude()));
            serializer.text(String.format("%s,%s,%s",
                    wgs.longitude, wgs.latitude, data.getAltitude()));
            serializer.endTag(null, "coordinates");
            serializer.endTag(null, "Point");
            serializer.endTag(null, "Placemark");
        }
        serializer.endTag(null, "Folder");
        serializer.endTag(null, "Document");
        serializer.endTag(null, "kml");
        // endDocument closes any tags still open and flushes the serializer. Only after that are
        // the file stream's bytes flushed and the stream closed.
        serializer.endDocument();
        fos.flush();
        fos.close();
        return file;
    }
}
