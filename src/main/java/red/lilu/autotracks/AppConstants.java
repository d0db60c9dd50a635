/*
 * Defines the app's fixed keys as enums for settings, saved preferences, temporary values, the GPS
 * settings request, notification kinds and download outcomes. It also builds the version-check,
 * update-download and feedback addresses by appending a path to one private server base.
 */
package red.lilu.autotracks;

/**
 * 应用常量
 */
public final class AppConstants {
    // 设置
    public enum SettingKey {
        TRACK_RECORD_INTERVAL_MILLIS, SYNC_DATA_NETWORK
    }

    // 保存
    public enum PrefKey {
        FIRST_OPEN,
        UPDATE_VERSION_CHECK_DATE, UPDATE_VERSION_NEW_VERSION
    }

    // 保存临时数据
    public enum TempKey {
        TEMP_SECTION_ID
    }

    // GPS请求码
    public enum GpsRequest {
        OPEN_GPS_SETTING
    }

    // 通知
    public enum NotificationType {
        TRACK_NOTIFICATION, DOWNLOAD_UPDATE_NOTIFICATION
    }

    // 文件下载状态
    public enum DownloadStatus {
        DOWNLOAD_COMPLETE, DOWNLOAD_FAIL
    }

    // 服务器
    private static final String AUTOTRACKS_URL = "https://tracks-server.example/autotracks";
    // 版本检查
    public static final String VERSION_URL =
            String.format("%s/version.php?uv=1", AUTOTRACKS_URL);
    // 版本更新
    public static final String APK_URL =
            String.format("%s/app.apk", AUTOTRACKS_URL);
    // 反馈
    public static final String FEEDBACK_URL =
            String.format("%s/feedback.php?fv=1", AUTOTRACKS_URL);
}
