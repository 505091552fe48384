/*
 * Formats the current time with a caller-supplied pattern and checks whether two millisecond
 * timestamps are at most 48 hours apart.
 */
package app.imaging;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    /*
    按指定格式返回当前时间
    * */
    public static String formatCurrentTime(String pattern) {
        // The pattern is applied with the default locale, and a bad pattern throws
        // IllegalArgumentException.
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        return formatter.format(new Date());
    }

    /*
    检测时间差是否在48小时以内
    * */
    public static boolean isWithinHours(long stime, long etime) {
        long timeDiff = etime - stime;

        // An end before the start is treated as outside the window.
        if (timeDiff < 0) {
            return false;
        }
        // Example: 172800000 ms is exactly 48.0 hours, which returns true; one more millisecond
        // returns false.
        double hours = timeDiff * 1.0 / (1000 * 60 * 60);
        return (hours <= 48);
    }


}
