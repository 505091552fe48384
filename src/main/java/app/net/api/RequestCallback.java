package app.net.api;

import io.reactivex.disposables.Disposable;

/**
 * Result of one RxNet request. RxNet calls onSubscribe, then onSuccess or onError, then
 * onComplete. onError hands on to onFailure, where most callers handle a failed request.
 */
public abstract class RequestCallback<T> {

    public void onStart() {
    }

    public void onSubscribe(Disposable d) {
    }

    public abstract void onSuccess(T data);

    public void onError(String code, String message, T data) {
        onFailure(code, message, data);
    }

    public void onFailure(String code, String message, T data) {
    }

    public void onComplete() {
    }
}
