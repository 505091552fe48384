package app.net.api;

import io.reactivex.disposables.Disposable;

/**
 * Progress and result of one RxNet download. onError hands on to onFailure.
 */
public abstract class ProgressCallback<T> {

    public void onStart() {
    }

    public void onSubscribe(Disposable d) {
    }

    public void onProgress(long total, long done) {
    }

    public abstract void onSuccess(T data);

    public void onError(String code, String message) {
        onFailure(code, message);
    }

    public void onFailure(String code, String message) {
    }

    public void onComplete() {
    }
}
