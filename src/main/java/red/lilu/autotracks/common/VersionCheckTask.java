/*
 * Fetches version JSON from AppConstants.VERSION_URL in the background and parses it with Gson
 * into a VersionInfo. doInBackground delegates to fetchVersionInfo, which returns null on a
 * non-200 response, on an I/O or JSON error, or on an empty body. onPostExecute passes that result
 * to handleVersionInfo, which only logs. Callers act on the result by overriding handleVersionInfo
 * and must handle null.
 */
package red.lilu.autotracks.common;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import red.lilu.autotracks.AppConstants;
import red.lilu.autotracks.model.VersionInfo;

public class VersionCheckTask extends AsyncTask<String, Void, VersionInfo> {

    private Context context;

    public VersionCheckTask(Context ctx) {
        context = ctx;
    }

    @Override
    protected VersionInfo doInBackground(String... params) {
        return fetchVersionInfo(params);
    }

    /**
     * The params are ignored; the address always comes from AppConstants.VERSION_URL.
     */
    protected VersionInfo fetchVersionInfo(String... params) {
        VersionInfo info = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(AppConstants.VERSION_URL);
            conn = (HttpURLConnection) url.openConnection();

            // Reading the response message sends the request before the status code is checked.
            Log.d("UpdateVersionAsyncTask", conn.getResponseMessage());

            // 检查版本
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                StringBuilder json = new StringBuilder();
                InputStreamReader reader = new InputStreamReader(conn.getInputStream());
                BufferedReader buffReader = new BufferedReader(reader);
                String line = null;
                // readLine drops line breaks, so the lines are joined with no separator; JSON is
                // unaffected because a line break can only be whitespace between tokens.
                while ((line = buffReader.readLine()) != null) {
                    json.append(line);
                }
                reader.close();
                String versionJson = json.toString();
                Log.d("UpdateVersionAsyncTask", versionJson);
                conn.disconnect();

                Gson gson = new GsonBuilder().create();
                // Gson returns null for an empty body. Malformed text throws JsonSyntaxException,
                // a subclass of JsonParseException, which is caught below, so info stays null.
                info = gson.fromJson(versionJson, VersionInfo.class);
                if (info != null) { // 空的应答没有版本信息
                    Log.d("UpdateVersionAsyncTask", String.format("服务器版本编码:%s,名称:%s",
                            info.getVersionCode(), info.getVersionName()));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JsonParseException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early exit on a non-200 code and the exception
            // paths.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return info;
    }

    @Override
    protected void onPostExecute(VersionInfo info) {
        handleVersionInfo(info);
    }

    protected void handleVersionInfo(VersionInfo info) {
        super.onPostExecute(info);

        Log.d("UpdateVersionAsyncTask", "重写onPostExecute以接收服务器版本信息并处理!(无需super.onPostExecute)");
    }
}
