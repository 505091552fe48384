/*
 * Sets the status bar colour, optionally darkened, and picks the icon tint from how bright the
 * shown colour is. It can also make content draw under a black status bar of a chosen opacity.
 * setColor and the two-argument overload forward to the three-argument setStatusBarColor.
 */
package app.imaging;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colour and translucency. A light colour switches the status bar icons to dark.
 */
public class StatusBarUtils {
    public static void setColor(Activity activity, int color, int statusBarAlpha) {
        setStatusBarColor(activity, color, statusBarAlpha);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        setStatusBarColor(activity, color, 0);
    }

    /** statusBarAlpha 0..255 darkens the colour by that much. */
    public static void setStatusBarColor(Activity activity, int color, int statusBarAlpha) {
        Window window = activity.getWindow();
        // The translucent flag has to be cleared, and the system-bar-background flag set, for
        // setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Alpha 51 keeps 0.8 of each channel, so a red of 200 becomes 160; the shown colour is
        // always opaque.
        float keep = 1 - statusBarAlpha / 255f;
        int shown = Color.argb(255, (int) (Color.red(color) * keep), (int) (Color.green(color) * keep), (int) (Color.blue(color) * keep));
        window.setStatusBarColor(shown);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Uses weighted channel brightness with a cut at 186: white scores 255 and gets dark
        // icons, while pure red scores about 76 and keeps light icons.
        boolean light = Color.red(shown) * 0.299 + Color.green(shown) * 0.587 + Color.blue(shown) * 0.114 > 186;
        decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** Content drawn under a status bar of the given alpha (0..255) of black. */
    public static void setTranslucent(Activity activity, int statusBarAlpha) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // This replaces every system UI flag the decor had, including a light-status-bar flag set
        // earlier.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // Alpha 0 leaves the bar fully clear and 255 makes it opaque black.
        window.setStatusBarColor(Color.argb(statusBarAlpha, 0, 0, 0));
    }
}
