/*
 * Downloads the update APK from AppConstants.APK_URL into a new file in the public Downloads
 * folder, then hands it to the system installer. onPreExecute runs on the UI thread and shows a
 * toast and an ongoing notification. doInBackground delegates to downloadApk, and its
 * DownloadStatus reaches showResult through onPostExecute. showResult cancels the notification,
 * then either clears stored update state and launches installation or shows a failure toast. The
 * apkFile field is the link between the download and the result step, so each task instance owns
 * one target file.
 */
package red.lilu.autotracks.common;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import red.lilu.autotracks.AppConstants;
import red.lilu.autotracks.AppConstants.DownloadStatus;
import red.lilu.autotracks.AppConstants.NotificationType;
import red.lilu.autotracks.R;

public class ApkDownloadTask extends AsyncTask<String, Long, DownloadStatus> {

    /**
     * The name is fixed when the instance is created from elapsedRealtime, for example
     * autotracks_123456.apk; downloadApk writes this path and showResult reads it back.
     */
    private File apkFile = new File(Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS), String.format("autotracks_%s.apk", SystemClock.elapsedRealtime()));

    private Context context;
    private NotificationManager notificationManager;

    /**
     * @param ctx 用于显示提示、通知以及启动安装
     */
    public ApkDownloadTask(Context ctx) {
        context = ctx;
        notificationManager = (NotificationManager)
                ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Toast.makeText(context, "正在下载，下完会提示安装。", Toast.LENGTH_LONG).show();

        // 使用Notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // Progress (0, 0, true) draws an indeterminate bar because no content length is read;
        // setOngoing keeps the notification up until showResult cancels it.
        builder.setSmallIcon(R.mipmap.ic_launcher).setContentTitle("版本更新").setContentText("正在下载更新")
                .setSubText(context.getString(R.string.app_name)).setOngoing(true)
                .setProgress(0, 0, true);
        // The id is the enum ordinal, and the cancel in showResult must use the same constant.
        notificationManager.notify(
                NotificationType.DOWNLOAD_UPDATE_NOTIFICATION.ordinal(),
                builder.build());
    }

    @Override
    protected DownloadStatus doInBackground(String... params) {
        return downloadApk(params);
    }

    /**
     * The varargs are ignored and the URL always comes from AppConstants. Any IOException, from
     * connecting, the response, opening the file or reading, closes what was opened, deletes the
     * partial file and yields DOWNLOAD_FAIL.
     */
    protected DownloadStatus downloadApk(String... params) {
        HttpURLConnection conn = null;
        FileOutputStream fos = null;
        try {
            URL url = new URL(AppConstants.APK_URL);
            conn = (HttpURLConnection) url.openConnection();

            // Asking for the response message sends the request; the message is only logged and
            // the status code is not checked here.
            Log.d("响应消息", conn.getResponseMessage());

            fos = new FileOutputStream(apkFile);
            InputStream in = conn.getInputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = in.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
            fos.close();
            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ignored) {
            }
            if (conn != null) {
                conn.disconnect();
            }
            // Deleting the partial file means the exists check in showResult cannot accept a
            // truncated download.
            if (apkFile.exists()) {
                apkFile.delete();
            }
            return DownloadStatus.DOWNLOAD_FAIL;
        }

        return DownloadStatus.DOWNLOAD_COMPLETE;
    }

    protected void showResult(DownloadStatus status) {
        super.onPostExecute(status);

        notificationManager.cancel(NotificationType.DOWNLOAD_UPDATE_NOTIFICATION.ordinal());

        // Success needs both the COMPLETE status and the file still on disk; otherwise control
        // falls through to the failure toast.
        if (status.equals(DownloadStatus.DOWNLOAD_COMPLETE)) {
            // 下载完成的处理
            if (apkFile.exists()) {
                // 清除应用程序状态
                SharedPreferences.Editor editor = context
                        .getSharedPreferences("pref_state", Context.MODE_APPEND)
                        .edit();
                // Removes the stored check date and new-version value from pref_state before
                // installing.
                editor.remove(AppConstants.PrefKey.UPDATE_VERSION_CHECK_DATE.name());
                editor.remove(AppConstants.PrefKey.UPDATE_VERSION_NEW_VERSION.name());
                editor.commit();

                // 安装
                Intent installApkIntent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse("file://" + apkFile.toString());
                installApkIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                // NEW_TASK is required when the Context is not an Activity, because the installer
                // activity is started from it.
                installApkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(installApkIntent);
                // Returning here skips the failure toast below.
                return;
            }
        }
        // 无论是downloadFail还是download未照常进行
        Toast.makeText(context, "没能下载更新，请稍后再试！", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onPostExecute(DownloadStatus downloadStatus) {
        showResult(downloadStatus);
    }

}
