/*
 * Detects the soft keyboard opening and closing by watching the visible height of an activity's
 * decor view on each global layout pass and calling a listener when it shifts by more than 200 px.
 * A registry keyed by decor view lets removeLayoutListener detach the listener later.
 */
package app.imaging;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 类描述：
 * <p/>
 * <p/>
 * 软键盘的显示和隐藏监听类
 */
public class SoftKeyBoardHelper {

    /**
     * Set after the constructor runs, so layout passes before setOnSoftKeyBoardChangeListener find
     * it null and notify no one.
     */
    public OnSoftKeyBoardChangeListener listener;
    /**
     * Static, so it holds only the most recently created listener. removeLayoutListener looks up
     * each activity's own listener by its decor view.
     */
    public static GlobalLayoutListener layoutListener;

    /**
     * Weak keys and weakly referenced values mean this registry alone keeps neither a decor view
     * nor its listener alive; the ViewTreeObserver registration keeps the listener alive.
     */
    private static final Map<View, WeakReference<GlobalLayoutListener>> layoutListeners =
            new WeakHashMap<View, WeakReference<GlobalLayoutListener>>();

    /**
     *
     *
     * 键盘的监听接口，主要是监听键盘的高度偏移量以及键盘的显示和隐藏
     */
    public interface OnSoftKeyBoardChangeListener{
        public void onKeyboardShown(int keyboardHeightInPx);
        public void onKeyboardHidden(int keyboardHeightInPx);
    }

    /**
     *
     *
     * 构造方法，获取Activity的根view，给该view设置一个全局的布局监听器
     * @param activity
     */
    public SoftKeyBoardHelper(Activity activity) {
        // A null activity registers nothing and leaves the static field unchanged.
        if (activity != null) {
            View activityRoot = activity.getWindow().getDecorView();
            layoutListener = new GlobalLayoutListener(activityRoot);
            layoutListeners.put(activityRoot, new WeakReference<GlobalLayoutListener>(layoutListener));
            activityRoot.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * Inner class, so each listener holds its helper and reaches that helper's listener field
     * through getListener.
     */
    public class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{
        public int lastHeight = 0;
        public View decorView;

        public GlobalLayoutListener(View decorView) {
            this.decorView = decorView;
        }

        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            // The visible display frame shrinks when the keyboard covers part of the window.
            decorView.getWindowVisibleDisplayFrame(rect);
            int height = rect.height();
            System.out.println("" + height);
            //第一次回调,记录下可见区域的高度
            if (lastHeight == 0) {
                lastHeight = height;
                return;
            }
            //两次高度一致，不做处理
            if (lastHeight == height) {
                return;
            }
            //前后的高度差
            if (lastHeight - height > 200) {
                if (getListener() != null) {
                    getListener().onKeyboardShown(lastHeight - height);
                }
                this.lastHeight = height;
                return;
            }
            // Changes of 200 px or less leave lastHeight unchanged, so small shifts are measured
            // against the old baseline until one passes the threshold.
            if (height - lastHeight> 200) {
                if (getListener() != null) {
                    getListener().onKeyboardHidden(height - lastHeight);
                }
                this.lastHeight = height;
            }
        }
    }

    private OnSoftKeyBoardChangeListener getListener() {
        return listener;
    }

    /**
     *
     *
     * 将监听器软键盘状态的监听器移除
     * @param activity
     */
    public static void removeLayoutListener(Activity activity){
        if (activity != null) {
            View activityRoot = activity.getWindow().getDecorView();
            // Removing the map entry first keeps a later lookup for the same decor view from
            // finding this listener.
            WeakReference<GlobalLayoutListener> ref = layoutListeners.remove(activityRoot);
            GlobalLayoutListener registered = ref != null ? ref.get() : null;
            if (registered != null) {
                activityRoot.getViewTreeObserver().removeOnGlobalLayoutListener(registered);
                // The static field is cleared only when it still points at the listener being
                // removed, so a listener created for another activity stays set.
                if (layoutListener == registered) {
                    layoutListener = null;
                }
            }
        }
    }

    /**
     *
     *
     * 实现给外部提供的静态方法，传入上下文和监听器即可，简化操作
     * @param activity
     * @param listener
     */
    public static void addSoftKeyBoardListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        // The helper is not returned; it stays reachable through the layout listener registered on
        // the decor view.
        SoftKeyBoardHelper manager = new SoftKeyBoardHelper(activity);
        manager.setOnSoftKeyBoardChangeListener(listener);
    }

    /**
     *
     *
     * 设置监听器对象
     * @param listener
     */
    private void setOnSoftKeyBoardChangeListener(OnSoftKeyBoardChangeListener listener) {
        this.listener = listener;
    }

}
