/*
 * Records GPS fixes as point rows for the current section. onCreate reads the interval and the
 * saved section id, loads that section's last point, and sets up a high-accuracy location client
 * whose listener does all the recording. Each accepted fix adds its straight-line distance to the
 * previous mileage, inserts a row through the point provider and updates the notification.
 * onStartCommand starts updates and arms a restart alarm, while the shutdown action stops the
 * service.
 */
package red.lilu.autotracks.track;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.Date;

import red.lilu.autotracks.AppConstants;
import red.lilu.autotracks.DateUtils;
import red.lilu.autotracks.MainActivity;
import red.lilu.autotracks.provider.Point;

public class AmapTrackService extends Service {

    private LocationManager locationManager;
    private long interval_millis;
    /**
     * Read once in onCreate, so a section id saved later is not seen until the service is created
     * again. Without a saved id it is 0.
     */
    private long section_id;

    private AMapLocationClient locationClient;
    private AMapLocationListener locationListener;
    private int lastStartId;
    private SharedPreferences trackPrefs;
    private SharedPreferences settings;
    /**
     * Last fix that was stored. It starts null on every onCreate, even when lastValues already
     * holds a stored point.
     */
    private AMapLocation lastLocation;
    private ContentValues lastValues;

    public AmapTrackService() {
    }

    @Override
    public void onCreate() {
        Log.d("高德记录服务", "初始化");

        // The interval is kept as a string preference and parsed with Long.valueOf, defaulting to
        // 3000 ms. A non-numeric stored value throws NumberFormatException.
        settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        //获取记录间隔时间毫秒值
        interval_millis = Long.valueOf(
                settings.getString(AppConstants.SettingKey.TRACK_RECORD_INTERVAL_MILLIS.name(), "3000")
        );

        //从临时记录文件中读取轨迹ID section_id和最后一次定位信息
        trackPrefs = this.getSharedPreferences("pref_track", Context.MODE_APPEND);

        section_id = trackPrefs.getLong(AppConstants.TempKey.TEMP_SECTION_ID.name(), 0);
        lastValues = TrackRecorder.getLastPoint(getContentResolver(), section_id);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        locationClient = new AMapLocationClient(getApplicationContext());
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setInterval(interval_millis);
        locationOption.setHttpTimeOut(9000);
        locationClient.setLocationOption(locationOption);
        locationListener = new AMapLocationListener() {

            @Override
            public void onLocationChanged(AMapLocation location) {
                // Checked before the fix itself. With GPS off, the service stops using the latest
                // start id, and MainActivity is brought up with the same shutdown action the
                // service uses.
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    Log.w("高德记录服务", "GPS被关闭");
                    stopSelf(lastStartId);
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction("android.intent.action.ACTION_SHUTDOWN");
                    startActivity(intent);
                    return;
                }

                // Error fixes only reach the notification; nothing is written and the last
                // location stays unchanged.
                if (location == null || location.getErrorCode() != 0) {
                    String errorInfo = location == null ? "没有定位结果" : location.getErrorInfo();
                    Log.w("高德记录服务", errorInfo);
                    TrackRecorder.showRecordingNotification(getApplicationContext(), String.format("错误:%s", errorInfo));
                    return;
                }
                Log.d("高德记录服务",
                        String.format("%s定位%s,精度%s,海拔%s,方向%s,速度%s,坐标%s,%s",
                                location.getProvider(), location.getTime(), location.getAccuracy(), location.getAltitude(), location.getBearing(),
                                location.getSpeed(), location.getLatitude(), location.getLongitude()
                        )
                );

                //定位类型1为GPS定位
                if (location.getLocationType() != AMapLocation.LOCATION_TYPE_GPS) {
                    Log.d("高德记录服务", "等待GPS信号");
                    TrackRecorder.showRecordingNotification(getApplicationContext(), "等待GPS信号");
                    return;
                }

                //检查是不是比上一个位置更好
                if (!TrackRecorder.isBetterLocation(location, lastLocation)) {
                    Log.d("高德记录服务", "位置没有变化");
                    TrackRecorder.showRecordingNotification(getApplicationContext(), "位置没有变化");
                    return;
                }

                //累计里程
                double mileage = 0;
                // Mileage is cumulative meters for the section: the previous mileage plus the
                // straight-line distance. For example, 1200 m stored and 35 m moved gives 1235 m.
                // With no previous point it stays 0.
                if (lastValues != null) {
                    mileage = lastValues.getAsDouble(Point.MILEAGE) + AMapUtils.calculateLineDistance(
                            new LatLng(
                                    lastValues.getAsDouble(Point.LATITUDE),
                                    lastValues.getAsDouble(Point.LONGITUDE)
                            ),
                            new LatLng(
                                    location.getLatitude(),
                                    location.getLongitude()
                            )
                    );
                }
                Log.d("高德记录服务", String.format("累计里程:%s米", mileage));

                ContentValues values = new ContentValues();
                values.put(Point.SECTION_ID, section_id);
                values.put(Point.TIME, DateUtils.DATE_TIME_FORMAT.format(new Date(location.getTime())));
                values.put(Point.LATITUDE, location.getLatitude());
                values.put(Point.LONGITUDE, location.getLongitude());
                values.put(Point.ACCURACY, location.getAccuracy());
                values.put(Point.ALTITUDE, location.getAltitude());
                values.put(Point.BEARING, location.getBearing());
                // The fix reports speed in m/s; multiplying by 3.6 stores km/h, so 10 m/s is saved
                // as 36.
                values.put(Point.SPEED, location.getSpeed() * 3.6d);
                values.put(Point.MILEAGE, mileage);

                // If the provider throws here, the lines below are skipped, so the last location
                // and last values keep their older values.
                Uri uri = getContentResolver().insert(Point.CONTENT_URI, values);
                Log.d("高德记录服务", String.format("记录位置:%s", uri.toString()));

                // Mileage is shown in km with one decimal, so 1235 m appears as 1.2km.
                TrackRecorder.showRecordingNotification(getApplicationContext(), String.format("%.1fkm 时速%.1f", mileage / 1000, location.getSpeed() * 3.6d));
                lastLocation = location;
                lastValues = values;
            }
        };
        locationClient.setLocationListener(locationListener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // stopSelf(id) only stops the service when no later start has arrived, so the listener
        // needs the most recent id.
        lastStartId = startId;
        Log.d("高德记录服务", String.format("执行启动命令 startId:%s", startId));

        // This action, sent by TrackAlarm.stopTracking, stops the service without starting updates
        // or arming another alarm.
        if ("android.intent.action.ACTION_SHUTDOWN".equals(intent.getAction())) {
            Log.d("高德记录服务", String.format("接到停止命令"));
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        TrackRecorder.showRecordingNotification(getApplicationContext(), "正在获取位置");

        locationClient.startLocation();

        Log.d("高德记录服务", String.format("间隔%s毫秒获取位置", interval_millis));

        // 1000 * 60 * 15 = 900000 ms. The alarm reaches AmapTrackReceiver, which starts this
        // service again, so each start arms the next one.
        int ms = 1000 * 60 * 15;
        TrackAlarm.scheduleStart(getApplicationContext(), ms);
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        Log.d("高德记录服务", String.format("停止"));
        locationClient.stopLocation();
        locationClient.onDestroy();
    }
}
