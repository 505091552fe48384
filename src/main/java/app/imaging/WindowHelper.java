package app.imaging;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window set-up for dialogs: no frame, transparent ground, laid out in the whole screen under a
 * transparent status bar. The size stays what each dialog and its theme give it.
 */
public class WindowHelper {
    public static void prepareWindow(Window window) {
        if (window == null) return;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);
    }

    public static void applyWindowFlags(Window window) {
        if (window == null) return;
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
    }

    public static void applyStatusBar(Window window) {
        if (window == null) return;
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
