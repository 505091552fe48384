/*
 * Throttles clicks: the first call disables the view for 1000 ms and returns false, and later
 * calls return true while it stays unclickable.
 */
package app.imaging;

import android.view.View;

public class DoubleClickUtils {
    public static boolean isDoubleClick(View view) {
        if (!view.isClickable()) {
            return true;
        }
        view.setClickable(false);
        view.postDelayed(() -> view.setClickable(true), 1000);
        return false;
    }
}
