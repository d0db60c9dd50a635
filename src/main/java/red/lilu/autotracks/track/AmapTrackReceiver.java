/*
 * Starts the tracking service for any broadcast that reaches it, whether boot completion or the
 * alarm that the service schedules. A boot-completed action only adds a log line before the same
 * start call.
 */
package red.lilu.autotracks.track;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AmapTrackReceiver extends BroadcastReceiver {
    public AmapTrackReceiver() {
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
            // 启动完成的处理动作
            Log.d("高德记录接收器", "系统启动后自动打开此接收器");
        }
        Log.d("高德记录接收器", "执行启动服务命令");
        context.startService(new Intent(context, AmapTrackService.class));
    }
}
