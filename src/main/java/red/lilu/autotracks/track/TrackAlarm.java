package red.lilu.autotracks.track;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

/**
 * Schedules and cancels the alarm that restarts the track service through the receiver.
 */
public final class TrackAlarm {

    /**
     * The alarm targets the receiver, not the service, so the receiver's enabled state controls
     * whether restarts happen.
     */
    private final static Class<?> receiverClass = AmapTrackReceiver.class;
    private final static Class<?> serviceClass = AmapTrackService.class;

    // Gets the pending intent
    private static PendingIntent getReceiverPendingIntent(Context context) {
        // The same intent and request code 0 are used on every call, so the PendingIntent in
        // scheduleStart and stopTracking is the same one and cancel can find it.
        return PendingIntent.getBroadcast(
                context,
                0,
                new Intent(context, receiverClass),
                PendingIntent.FLAG_UPDATE_CURRENT
        );
    }

    // Enables/disables the the alarm receiver.
    private static void setReceiverEnabled(Context context, int state) {
        // Gets the component name
        ComponentName receiver = new ComponentName(context, receiverClass);

        // Gets the package manager
        PackageManager pm = context.getPackageManager();

        // Sets the specified state
        pm.setComponentEnabledSetting(
                receiver,
                state,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Schedules an alarm
     * @param context the system context
     */
    public static void scheduleStart(Context context, long delayMilli) {
        Log.i("高德记录闹钟", String.format("延时%s毫秒启动", delayMilli));

        // enable the alarm receiver since alarms are defined
        TrackAlarm.setReceiverEnabled(context, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);

        AlarmManager alarmManager;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From KitKat on, set() may be deferred or batched. setExact keeps the requested delay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Elapsed time since boot counts sleep, and the alarm wakes the device.
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayMilli, getReceiverPendingIntent(context));
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayMilli, getReceiverPendingIntent(context));
        }

    }

    /**
     * Disable timed alarm start
     * @param context the system context
     */
    public static void stopTracking(Context context) {
        Log.i("高德记录闹钟", String.format("停止"));

        // The shutdown action makes the service stop instead of starting location. The service's
        // onCreate still runs first if it was not already running.
        Intent intent = new Intent(context, serviceClass);
        intent.setAction("android.intent.action.ACTION_SHUTDOWN");
        context.startService(intent);

        // Cancels the existing alarm and wait intent
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling the alarm and then disabling the receiver blocks both alarm and boot
        // restarts. DONT_KILL_APP keeps the process alive through the state change.
        alarmManager.cancel(TrackAlarm.getReceiverPendingIntent(context));

        // Disables the alarm receiver
        TrackAlarm.setReceiverEnabled(context, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }
}
