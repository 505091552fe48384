/*
 * Runs work off the main thread and posts results back to it: runAsync uses a shared cached pool
 * and ResultCallback, and the runOnBackground variants use an RxJava Observable on the io
 * scheduler.
 */
package app.imaging;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool reuses idle threads and creates new ones without limit when all are busy.
     */
    public static ExecutorService executor = Executors.newCachedThreadPool();
    public static void postResult(final ResultCallback resultCallback, final Object data, final Throwable error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                resultCallback.onResult(data, error);
            }
        });
    }

    /**
     * The callback always runs on the main thread, getting either the task's return value or the
     * caught exception.
     */
    public static void runAsync(final Task task, final ResultCallback callback) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Object data = task.run();
                    postResult(callback, data, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("lhq", "ThreadUtils run: "+e.getMessage());
                    postResult(callback, null, e);
                }
            }
        });
    }
    public static void runOnBackground(final Action action) {
        // The emitter is never used, so the stream neither emits nor completes; only an exception
        // from the action reaches the error consumer, where it is just printed.
        Observable.create(emitter -> action.run())
                .subscribeOn(Schedulers.io())
                .subscribe(aBoolean -> {
                }, throwable -> {
                    throwable.printStackTrace();
                });
    }
    public static void runOnBackgroundWithErrorHandler(final Action action, final Consumer<? super Throwable> errorAction) {
        // With no observeOn, errorAction runs on the io thread, not the main thread.
        Observable.create(emitter -> action.run())
                .subscribeOn(Schedulers.io())
                .subscribe(aBoolean -> {
                }, errorAction);
    }
    /**
     * Runs the runnable on the main looper even when the caller is already on it.
     */
    public static void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
