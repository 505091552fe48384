/*
 * Reports whether a call came within 500 ms of the previous one, using one static timestamp that
 * every call overwrites, so the first call returns false.
 */
package app.imaging;

import android.util.Log;

/**
 * 防止按钮连续快速点击
 */

public class FastClick {

    public static final String TAG = "q";
    public static long lastClickTime;

    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        boolean isFast = timeD <= 500;
        Log.e(TAG, "log_common_FastClickUtil : " + timeD);
        lastClickTime = time;
        return isFast;
    }
}
