/*
 * Parses and compares date strings in fixed patterns, formats durations in Chinese units, and
 * checks whether a service is running. Every method shares the same static SimpleDateFormat
 * instances, so changing a pattern changes what every caller must pass in. The difference methods
 * call the parse methods, and those return null instead of throwing when parsing fails.
 */
package red.lilu.autotracks;

import android.app.ActivityManager;
import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具类
 */
public final class DateUtils {
    public static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    public static SimpleDateFormat
            DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    public static SimpleDateFormat MINUTE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");
    public static SimpleDateFormat ISO_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");

    /**
     * StringDate转换为Date
     *
     * @param stringDate yyyy-MM-dd
     * @return Date
     */
    public static Date parseDate(String stringDate) {
        Date date = null;
        try {
            // When parsing fails, the stack trace is printed and null is returned, so the caller
            // never sees the ParseException.
            date = DATE_FORMAT.parse(stringDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 两个StringDate的天数差
     *
     * @param date1 yyyy-MM-dd
     * @param date2 yyyy-MM-dd
     * @return (date1-date2)的天数差
     */
    public static int daysBetween(String date1, String date2) {
        // The result is millisecond difference divided down to whole days, truncated toward zero;
        // for example, strings three days apart give 259200000 / 86400000 = 3. If either string
        // fails to parse, the null date makes this line throw NullPointerException.
        return (int) ((parseDate(date1).getTime() - parseDate(date2).getTime())
                / 24 / 60 / 60 / 1000);
    }

    /**
     * StringDatetime转换为Date
     *
     * @param stringDateTime yyyy-MM-dd HH:mm:ss.SSS
     * @return Date
     */
    public static Date parseDateTime(String stringDateTime) {
        Date date = null;
        try {
            // This expects the full pattern including milliseconds, so a string without the ".SSS"
            // part fails to parse and null is returned.
            date = DATE_TIME_FORMAT.parse(stringDateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 两个StringDatetime的秒数差
     *
     * @param dateTime1 yyyy-MM-dd HH:mm:ss.SSS
     * @param dateTime2 yyyy-MM-dd HH:mm:ss.SSS
     * @return (dateTime1-dateTime2)的秒数差
     */
    public static int secondsBetween(String dateTime1, String dateTime2) {
        // Leftover milliseconds are dropped by integer division, so a 1500 ms difference gives 1.
        // As in daysBetween, a string that fails to parse causes a NullPointerException here.
        return (int) ((parseDateTime(dateTime1).getTime()
                - parseDateTime(dateTime2).getTime()) / 1000);
    }

    /**
     * 长时间格式化
     *
     * @param seconds 秒钟
     * @return 转换后的时间
     */
    public static String formatDuration(double seconds) {
        // The thresholds work on fractional minutes. For 5400 seconds, minute is 90, which is over
        // 60, giving "1小时30分". For exactly 3600 seconds, minute is 60, which is not over 60,
        // giving "60分钟". For 30 seconds, the double prints as "30.0秒钟".
        double minute = seconds / 60;
        if (minute > 60)
            return String.format("%s小时%s", (int) (minute / 60),
                    String.format("%s分", (int) (minute % 60)));
        else if (minute >= 1)
            return String.format("%s分钟", (int) minute);
        else
            return String.format("%s秒钟", seconds);
    }

    /**
     * 检查服务是否运行
     *
     * @param serviceName 服务名
     * @return true:运行 false:未运行
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        ActivityManager am = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 100 running services are checked, and each is matched on its full class name, so
        // serviceName must be fully qualified.
        for (ActivityManager.RunningServiceInfo service : am
                .getRunningServices(100)) {
            if (service.service.getClassName().equals(serviceName))
                return true;
        }
        return false;
    }
}
