/*
 * Runs the track recording lifecycle and reads back recorded tracks through the Section and Point
 * content providers. startRecording creates a section row, or reuses one whose id is already saved
 * under TEMP_SECTION_ID in the "pref_track" preferences, and then schedules TrackAlarm.
 * stopRecording cancels the alarm and the ongoing notification, clears those preferences, and then
 * summarizes the section from its points, deleting it if none were recorded. The shared state is
 * that saved section id, so stopRecording can only summarize a section after startRecording has
 * stored its id. The other helpers filter new location fixes against the current best fix, return
 * the last point, list summarized sections, build KML point data and delete a section with its
 * points.
 */
package red.lilu.autotracks.track;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.amap.api.location.AMapLocation;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import red.lilu.autotracks.AppConstants;
import red.lilu.autotracks.DateUtils;
import red.lilu.autotracks.MainActivity;
import red.lilu.autotracks.R;
import red.lilu.autotracks.model.KmlTrackData;
import red.lilu.autotracks.provider.Point;
import red.lilu.autotracks.provider.Section;

/** 轨迹记录 */
public final class TrackRecorder {
    /** 启动记录 */
    public static void startRecording(Context context) {
        Log.i("轨迹", String.format("开始记录轨迹"));
        // 获取临时参数
        SharedPreferences preferences = context.getSharedPreferences("pref_track", Context.MODE_APPEND);
        // A stored value of 0 means no section is pending. A nonzero value survives from an
        // earlier start that was never stopped, and that section is reused so that it keeps
        // collecting points.
        Long tempSectionId = preferences.getLong(AppConstants.TempKey.TEMP_SECTION_ID.name(), 0);
        if (tempSectionId == 0) {
            // 新建Section，并记录ID
            ContentValues values = new ContentValues();
            // The section's start time is written with DATE_TIME_FORMAT, the same format
            // getKmlTrackData later uses to parse point times.
            values.put("_time", DateUtils.DATE_TIME_FORMAT.format(new Date()));
            Uri uri = context.getContentResolver().insert(Section.CONTENT_URI, values);
            // parseId reads the trailing numeric path segment of the inserted row's URI, so a URI
            // ending in /5 gives 5.
            long sectionId = ContentUris.parseId(uri);
            Log.w("轨迹", String.format("生成轨迹ID:%s", sectionId));
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(AppConstants.TempKey.TEMP_SECTION_ID.name(), sectionId);
            // commit writes synchronously, so the id is stored before the alarm is scheduled
            // below.
            editor.commit();

        } else
            Log.i("轨迹", "检测到缓存轨迹ID（可能上次记录没有正常停止 或者 本次是重复启动记录！）");
        // 启动闹铃
        TrackAlarm.scheduleStart(context, 0);
    }

    /** 停止记录 */
    public static void stopRecording(Context context) {
        Log.i("轨迹", String.format("停止记录轨迹"));
        // 取消闹铃
        TrackAlarm.stopTracking(context);
        // 清除通知
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // This cancels the notification posted by showRecordingNotification, because both use the
        // ordinal of TRACK_NOTIFICATION as the notification id.
        notificationManager.cancel(AppConstants.NotificationType.TRACK_NOTIFICATION.ordinal());
        // 更新轨迹数据
        SharedPreferences preferences = context.getSharedPreferences("pref_track", Context.MODE_APPEND);
        // The id must be read before the clear below, or it would be lost. If no recording was
        // started, it defaults to 0 and the summary then queries section 0.
        Long tempSectionId = preferences.getLong(AppConstants.TempKey.TEMP_SECTION_ID.name(), 0);
        // 清除临时参数
        SharedPreferences.Editor editor = preferences.edit();
        // clear removes every key in "pref_track", not only the section id, so the next
        // startRecording creates a fresh section.
        editor.clear();
        editor.commit();
        // The summary runs after the preferences are cleared, and its row count is ignored here.
        updateSectionSummary(context.getContentResolver(), tempSectionId);
    }

    /** 显示记录轨迹通知 */
    public static void showRecordingNotification(Context context, String message) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context, MainActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(notificationIntent);
        // The request code is taken from the uptime in milliseconds, truncated to int, so it
        // varies between calls.
        int requestCode = (int) SystemClock.uptimeMillis();
        // With FLAG_UPDATE_CURRENT, a matching existing PendingIntent is kept and only its extras
        // are replaced.
        PendingIntent operation = stackBuilder.getPendingIntent(requestCode, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        //smallIcon对应statubar的icon
        //contentTitle对应拉开statubar的icon的title
        //contentText对应拉开statubar的icon的info
        //contentIntent对应一个Intent，当点击这个Notification的icon时会启动这个Intent
        builder.setSmallIcon(R.mipmap.ic_launcher).setContentTitle("正在记录轨迹").setContentText(message).setSubText(context.getString(R.string.app_name)).setContentIntent(operation).setOngoing(true).setDefaults(Notification.DEFAULT_LIGHTS);
        // Posting again under the same id replaces the shown notification, so repeated calls
        // update its text instead of adding new notifications.
        notificationManager.notify(AppConstants.NotificationType.TRACK_NOTIFICATION.ordinal(), builder.build());
    }

    /** 更新轨迹概要数据 */
    private static int updateSectionSummary(ContentResolver resolver, long sectionId) {
        // The clause is built by formatting the numeric id directly, so section 12 gives
        // "_section_id=12". The same clause is reused for the average query below.
        String where = String.format("%s=%s", "_section_id", sectionId);
        Cursor cursor = resolver.query(Point.CONTENT_URI, null, where, null, "_time asc");
        int result = 0;
        // If the section has no points, its row is deleted and the method returns 0.
        if (cursor.getCount() == 0) { // 轨迹中无任何记录点
            cursor.close();
            // 删除这次轨迹
            Log.i("轨迹", String.format("此次没有记录任何位置，删除轨迹"));
            resolver.delete(Section.CONTENT_URI, String.format("%s=%s", "_id", sectionId), null);
        } else {// 更新轨迹概要数据
            long startLocation = 0;
            long endLocation = 0;
            String startTime = null;
            String endTime = null;
            double totalMileage = 0; // 轨迹总里程
            int totalSeconds = 0; // 轨迹总耗时
            double avgSpeed = 0; // 轨迹平均速度
            // 获取开始位置
            cursor.moveToFirst();
            // In ascending time order, the first row is the earliest point, and its row id becomes
            // the section's start location.
            startLocation = cursor.getLong(cursor.getColumnIndex("_id"));
            startTime = cursor.getString(cursor.getColumnIndex("_time"));
            // 获取结束位置
            cursor.moveToLast();
            endLocation = cursor.getLong(cursor.getColumnIndex("_id"));
            endTime = cursor.getString(cursor.getColumnIndex("_time"));
            // Total mileage is taken from the last point's _mileage value and is not summed over
            // the points.
            totalMileage = cursor.getDouble(cursor.getColumnIndex("_mileage"));
            cursor.close();
            // 计算轨迹总耗时
            totalSeconds = DateUtils.secondsBetween(endTime, startTime);
            Log.d("轨迹", String.format("耗时秒数%s", totalSeconds));
            // 计算平均速度
            String[] projection = {String.format("AVG(%s) AS %s", "_speed", "_avg_speed")};
            cursor = resolver.query(Point.CONTENT_URI, projection, where, null, "_time asc");
            // An aggregate query yields a single row, and moveToNext positions the cursor on it.
            cursor.moveToNext();
            avgSpeed = cursor.getDouble(cursor.getColumnIndex("_avg_speed"));
            Log.d("轨迹", String.format("平均速度%s", avgSpeed));
            cursor.close();
            // 更新
            ContentValues values = new ContentValues();
            values.put("_start_location", startLocation);
            values.put("_end_location", endLocation);
            // The average is stored as text with one decimal, so 3.14159 becomes "3.1".
            values.put("_avg_speed", String.format("%.1f", avgSpeed));
            values.put("_total_seconds", totalSeconds);
            values.put("_mileage", totalMileage);
            String where2 = String.format("%s=%s", "_id", sectionId);
            // update returns the number of matching section rows changed, and that number is this
            // method's result.
            result = resolver.update(Section.CONTENT_URI, values, where2, null);
            Log.d("轨迹", String.format("更新轨迹概要数据，影响行数：%s", result));
        }
        return result;
    }

    /**
     * Thirty seconds expressed in milliseconds, which is 30000.
     */
    private static final int THIRTY_SECONDS = 1000 * 30;

    /** Determines whether one Location reading is better than the current Location fix
     * @param location  The new Location that you want to evaluate
     * @param currentBestLocation  The current Location fix, to which you want to compare the new one
     */
    public static boolean isBetterLocation(AMapLocation location, AMapLocation currentBestLocation) {
        boolean isBetter = false;
        if (currentBestLocation == null) {
            // A new location is always better than no location
            isBetter = true;
        } else {
            // A fix with exactly the same latitude and longitude as the current best fix is
            // rejected, without looking at time or accuracy.
            if (location.getLatitude() == currentBestLocation.getLatitude() && location.getLongitude() == currentBestLocation.getLongitude()) {
                isBetter = false;
                // 与上一位置相同 直接丢弃
            } else {
                // Check whether the new location fix is newer or older
                long timeDelta = location.getTime() - currentBestLocation.getTime();
                boolean isSignificantlyNewer = timeDelta > THIRTY_SECONDS;
                boolean isSignificantlyOlder = timeDelta < -THIRTY_SECONDS;
                boolean isNewer = timeDelta > 0;
                // If it's been more than thirty seconds since the current location, use the new location
                // because the user has likely moved
                if (isSignificantlyNewer) {
                    isBetter = true;
                    // If the new location is more than thirty seconds older, it must be worse
                } else if (isSignificantlyOlder) {
                    isBetter = false;
                } else {
                    // Check whether the new location fix is more or less accurate
                    int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
                    boolean isLessAccurate = accuracyDelta > 0;
                    boolean isMoreAccurate = accuracyDelta < 0;
                    // A fix counts as significantly less accurate only when its accuracy value
                    // exceeds the current one by more than 200.
                    boolean isSignificantlyLessAccurate = accuracyDelta > 200;
                    // Check if the old and new location are from the same provider
                    boolean isFromSameProvider = location.getProvider().equals(currentBestLocation.getProvider());
                    // Determine location quality using a combination of timeliness and accuracy
                    if (isMoreAccurate) {
                        // Inside the 30 second window, a more accurate fix wins even if it is
                        // older. An older fix that is not more accurate stays rejected.
                        isBetter = true;
                    } else if (isNewer && !isLessAccurate) {
                        isBetter = true;
                    } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                        // Worked case: a fix 10 s newer with accuracy 50 against 30 gives a delta
                        // of 20, which is less accurate but not significantly. It is accepted from
                        // the same provider and rejected from a different one.
                        isBetter = true;
                    }
                }
            }
        }
        return isBetter;
    }

    /** 获取最后的记录点 */
    public static ContentValues getLastPoint(ContentResolver resolver, long sectionId) {
        ContentValues values = null;
        String where = String.format("%s=%s", "_section_id", sectionId);
        // Ordering by _id descending with LIMIT 1 picks the most recently inserted point, not the
        // one with the latest _time.
        Cursor cursor = resolver.query(Point.CONTENT_URI, null, where, null, String.format("%s desc LIMIT 1", "_id"));
        // With no points in the section, values stays null and null is returned.
        if (cursor.moveToFirst()) {
            values = new ContentValues();
            values.put("_id", cursor.getLong(cursor.getColumnIndex("_id")));
            values.put("_section_id", cursor.getLong(cursor.getColumnIndex("_section_id")));
            values.put("_time", cursor.getString(cursor.getColumnIndex("_time")));
            values.put("_latitude", cursor.getDouble(cursor.getColumnIndex("_latitude")));
            values.put("_longitude", cursor.getDouble(cursor.getColumnIndex("_longitude")));
            values.put("_accuracy", cursor.getDouble(cursor.getColumnIndex("_accuracy")));
            values.put("_altitude", cursor.getDouble(cursor.getColumnIndex("_altitude")));
            values.put("_bearing", cursor.getDouble(cursor.getColumnIndex("_bearing")));
            values.put("_speed", cursor.getDouble(cursor.getColumnIndex("_speed")));
            values.put("_mileage", cursor.getDouble(cursor.getColumnIndex("_mileage")));
        }
        cursor.close();
        return values;
    }

    /** 获取轨迹列表 */
    public static ArrayList<ContentValues> getSectionList(ContentResolver resolver) {
        ArrayList<ContentValues> sections = new ArrayList<>();
        // Only sections that have start and end locations set are listed, and newest ids come
        // first. Those columns are filled by the summary written in updateSectionSummary.
        String where = String.format("%s IS NOT NULL AND %s IS NOT NULL", "_start_location", "_end_location");
        Cursor cursor = resolver.query(Section.CONTENT_URI, null, where, null, "_id desc");
        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            String time = cursor.getString(cursor.getColumnIndex("_time"));
            long startLocation = cursor.getLong(cursor.getColumnIndex("_start_location"));
            String startAddress = cursor.getString(cursor.getColumnIndex("_start_address"));
            long endLocation = cursor.getLong(cursor.getColumnIndex("_end_location"));
            String endAddress = cursor.getString(cursor.getColumnIndex("_end_address"));
            // _avg_speed was written as text such as "3.1", and getFloat converts it back to a
            // number.
            float avgSpeed = cursor.getFloat(cursor.getColumnIndex("_avg_speed"));
            float totalSeconds = cursor.getFloat(cursor.getColumnIndex("_total_seconds"));
            float mileage = cursor.getFloat(cursor.getColumnIndex("_mileage"));
            ContentValues values = new ContentValues();
            values.put("_id", id);
            values.put("_time", time);
            values.put("_start_location", startLocation);
            values.put("_start_address", startAddress);
            values.put("_end_location", endLocation);
            values.put("_end_address", endAddress);
            values.put("_avg_speed", avgSpeed);
            values.put("_total_seconds", totalSeconds);
            values.put("_mileage", mileage);
            sections.add(values);
        }
        cursor.close();
        return sections;
    }

    /** 获取轨迹记录点List */
    public static ArrayList<KmlTrackData> getKmlTrackData(ContentResolver resolver, long sectionId) {
        ArrayList<KmlTrackData> data = new ArrayList<>();
        String where = String.format("%s=%s", "_section_id", sectionId);
        Cursor cursor = resolver.query(Point.CONTENT_URI, null, where, null, "_time asc");
        while (cursor.moveToNext()) {
            String iso = null;
            try {
                // If the stored time cannot be parsed, the stack trace is printed, iso stays null,
                // and the point is still added with a null time.
                iso = DateUtils.ISO_FORMAT.format(DateUtils.DATE_TIME_FORMAT.parse(cursor.getString(cursor.getColumnIndex("_time"))));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The coordinates are passed in the order longitude, latitude, altitude.
            KmlTrackData track = new KmlTrackData(iso,
                    cursor.getDouble(cursor.getColumnIndex("_longitude")),
                    cursor.getDouble(cursor.getColumnIndex("_latitude")),
                    cursor.getDouble(cursor.getColumnIndex("_altitude")));
            data.add(track);
        }
        cursor.close();
        return data;
    }

    /** 删除指定轨迹 */
    public static void deleteSection(ContentResolver resolver, long sectionId) {
        // 删除Section
        resolver.delete(Section.CONTENT_URI, String.format("%s=%s", "_id", sectionId), null);
        // 删除Point
        resolver.delete(Point.CONTENT_URI, String.format("%s=%s", "_section_id", sectionId), null);
    }
}
