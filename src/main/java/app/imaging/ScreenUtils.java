/*
 * Pixel measures read from the context's resources and window, with dp2px forwarding to dpToPx.
 */
package app.imaging;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * Density and screen measures: dp conversion, screen size, status bar height.
 */
public class ScreenUtils {
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds a positive value to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5, which becomes 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's status_bar_height dimension by name; a lookup that finds nothing
        // returns 0, and the height is then 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Top of the activity's visible window frame on screen: the status bar height when it shows. */
    public static int getDialogWindowTop(Context context) {
        // An activity measures its real visible frame. Any other context falls back to the
        // resource height, because it has no window to measure.
        if (context instanceof Activity) {
            Rect frame = new Rect();
            ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            return frame.top;
        }
        return getStatusBarHeight(context);
    }
}
