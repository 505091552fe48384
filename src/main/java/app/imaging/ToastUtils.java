/*
 * Shows text and custom-view toasts, keeping the latest of each in static fields. On API 25 it
 * uses reflection to wrap the toast's internal handler so that exceptions thrown while it
 * dispatches messages are swallowed.
 */
package app.imaging;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import java.lang.reflect.Field;

/*对Toast进行统一管理 统一样式*/
public class ToastUtils {
    public static Toast customToast;
    public static Toast textToast;

    /**
     * Looked up once in the static block; if the lookup fails they stay null, and the
     * NullPointerException this causes in hookToastHandler is caught and ignored.
     */
    public static Field tnField;
    public static Field handlerField;

    @TargetApi(Build.VERSION_CODES.N_MR1)
    public static void hookToastHandler(Toast toast) {
        // The wrap is applied only on API 25; other versions keep the toast's original handler.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            try {
                Object tn = tnField.get(toast);
                Handler handler = (Handler) handlerField.get(tn);
                handlerField.set(tn, new SafeToastHandler(handler));
            } catch (Exception ignored) {
            }
        }
    }

    static {
        try {
            tnField = Toast.class.getDeclaredField("mTN");
            tnField.setAccessible(true);
            handlerField = tnField.getType().getDeclaredField("mHandler");
            handlerField.setAccessible(true);
        } catch (Exception ignored) {
        }
    }

    public static void showCustomToast(Context context, View view, int gravity, int xOffset, int yOffset) {
        // The placeholder text is replaced by setView, so only the custom view is shown.
        customToast = Toast.makeText(context, " ", Toast.LENGTH_SHORT);
        customToast.setGravity(gravity, xOffset, yOffset);
        customToast.setView(view);
        customToast.show();
    }

    public static void showToast(Context context, String text) {
        showToastWithDuration(context, text, Toast.LENGTH_SHORT);
    }


    public static void showToastWithDuration(Context context, String text, int duration) {
        // A null context shows nothing and leaves textToast unchanged.
        if (context == null) return;
        textToast = Toast.makeText(context, text, duration);
        textToast.setGravity(Gravity.CENTER, 0, 0);
        // The hook must run before show() so the wrapped handler is in place when the toast posts
        // its messages.
        hookToastHandler(textToast);
        textToast.show();
    }

    /**
     * Replaces the toast's handler: dispatchMessage catches and drops exceptions, and
     * handleMessage forwards each message to the original handler.
     */
    public static class SafeToastHandler extends Handler {
        public Handler target;

        public SafeToastHandler(Handler target) {
            this.target = target;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                super.dispatchMessage(msg);
            } catch (Exception ignored) {
            }
        }

        @Override
        public void handleMessage(Message msg) {
            target.handleMessage(msg);
        }
    }
}
