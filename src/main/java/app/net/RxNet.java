/*
 * Wraps Retrofit and OkHttp behind a shared singleton. init builds one OkHttpClient and one
 * Retrofit and keeps them in static fields, and getApi creates the RxApi proxy from them on
 * demand, so init must run before any request. Each request method calls getApi, passes the raw
 * Observable through an RxHelper transformer that parses the body or turns failures into
 * ApiExeption, then subscribes with lambdas that forward to the caller's callback on the main
 * thread. Callbacks are optional; with null the request still runs and its outcome is dropped. A
 * failure reaches the callback as onError followed by onComplete, so onComplete arrives after both
 * success and failure.
 */
package app.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.welravel.netutil.excepiton.ApiExeption;

import app.net.util.GsonUtil;
import app.net.response.ApiResponse;
import app.net.response.RxHelper;
import app.net.interceptor.HeaderInterceptor;
import app.net.api.ProgressCallback;
import app.net.api.RequestCallback;
import app.net.api.RxApi;

import io.reactivex.disposables.Disposable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class RxNet {

    /**
     * The public constructor allows instances besides the singleton, but they all share the static
     * client, Retrofit and api; only logEnabled belongs to each instance.
     */
    public RxNet() {}

    /**
     * SingletonHolder's class is initialized on first use, so INSTANCE is built lazily by the JVM
     * without extra locking.
     */
    public static RxNet getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * Volatile, so a proxy created on one thread is seen by others; init sets it back to null so
     * the next getApi builds against the new Retrofit.
     */
    public static volatile RxApi api;

    /**
     * Throws until init() has been called. The API object is created once per init and cached for
     * later requests.
     */
    public static RxApi getApi() {
        if (api == null) {
            // Creation runs under a lock. A null retrofit means init has not completed, and it is
            // reported as IllegalStateException rather than a failing create call.
            synchronized (okhttp3.Request.class) {
                if (retrofit == null) {
                    throw new IllegalStateException("RxNet not init or init failed..");
                }
                api = retrofit.create(RxApi.class);
            }
        }
        return api;
    }


    /**
     * Static, replaced on every init, and shared by every RxNet instance.
     */
    public static OkHttpClient okHttpClient;
    public static Retrofit retrofit;
    /**
     * Read only inside init, so setLogEnabled(true) has an effect only when it is called before
     * init.
     */
    public boolean logEnabled = false;


    public static class SingletonHolder {
        public static final RxNet INSTANCE = new RxNet();

        public static RxNet getInstance() {
            return INSTANCE;
        }
    }


    public void init(Context context, String baseUrl, @NonNull OkHttpClient okHttpClient1) {
        context.getApplicationContext();

        // newBuilder derives a new client from the given one, so the interceptors added below do
        // not change the caller's client.
        OkHttpClient.Builder builder = okHttpClient1.newBuilder();
        if (logEnabled) {
            // The header interceptor is added only in the logging branch and ahead of the logger,
            // so on each request the logger runs after it.
            builder.addInterceptor(new HeaderInterceptor());
            // Empty log lines are dropped; everything else goes to logcat under the tag RxNet.
            HttpLoggingInterceptor HttpLogInterceptor = new HttpLoggingInterceptor(message -> {
                if (!TextUtils.isEmpty(message)) {
                    Log.i("RxNet", message);
                }
            });
            // BODY level logs request and response lines, headers and full bodies.
            HttpLogInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(HttpLogInterceptor);
        }
        okHttpClient = builder.build();


        Retrofit.Builder retrofitBuild = new Retrofit.Builder();
        retrofitBuild.client(okHttpClient);
        retrofitBuild.baseUrl(baseUrl);
        // The scalars converter yields responses as raw strings, which RxHelper's mappers parse
        // into ApiResponse later.
        retrofitBuild.addConverterFactory(ScalarsConverterFactory.create());
        // Lets RxApi methods return RxJava Observables that run the call when subscribed.
        retrofitBuild.addCallAdapterFactory(RxJava2CallAdapterFactory.create());

        retrofit = retrofitBuild.build();
        // Drops any proxy built from an earlier Retrofit; getApi recreates it on the next request.
        api = null;


    }


    /**
     * A plain GET with an empty, mutable parameter map.
     */
    public <T> Disposable get(String url, Class<T> cls, final RequestCallback<T> requestCallback) {
        return getWithParams(url, new HashMap<>(), cls, requestCallback);
    }

    /**
     * Pipeline shared by every request method: the call runs on the io scheduler, the transformer
     * turns the Response<String> into ApiResponse or an error, and the four lambdas handle
     * success, error, completion and subscription.
     */
    public <T> Disposable getWithParams(String url, Map<String, String> params, Class<T> cls, final RequestCallback<T> requestCallback) {
        return getApi()
                .get(url, params)
                .compose(RxHelper.responseTransformer(cls))
                .subscribe(response -> {
                    if (requestCallback != null) {
                        // The callback receives only the payload from getData, not the status or
                        // message.
                        requestCallback.onSuccess(response.getData());
                    }
                }, throwable -> {
                    // ApiExeption carries either the server's status or the HTTP code. The code
                    // becomes a string, so status 3 arrives as "3", along with the detail and any
                    // payload.
                    if (throwable instanceof ApiExeption) {
                        if (requestCallback != null) {
                            ApiExeption exeption = (ApiExeption) throwable;
                            // Unchecked cast: the payload is handed over as T without a type
                            // check.
                            requestCallback.onError(String.valueOf(exeption.getCode()), exeption.getDetail(), (T) exeption.getData());
                            requestCallback.onComplete();
                        }
                    } else {
                        if (requestCallback != null) {
                            // Any other error gets an empty code and the throwable's message,
                            // which may be null.
                            requestCallback.onError("", throwable.getMessage(), null);
                            requestCallback.onComplete();
                        }
                    }
                }, () -> {
                    if (requestCallback != null) {
                        requestCallback.onComplete();
                    }
                }, disposable -> {
                    if (requestCallback != null) {
                        // Called once when the subscription starts, before the request runs;
                        // disposing that Disposable cancels the request.
                        requestCallback.onSubscribe(disposable);
                    }
                });
    }


    /**
     * Sends the map as form fields through RxApi.postForm; the result handling matches
     * getWithParams.
     */
    public <T> Disposable postForm(String url, Map<String, Object> map, Class<T> cls, final RequestCallback<T> requestCallback) {
        return getApi()
                .postForm(url, map)
                .compose(RxHelper.responseTransformer(cls))
                .subscribe(response -> {
                    if (requestCallback != null) {
                        requestCallback.onSuccess(response.getData());
                    }
                }, throwable -> {
                    if (throwable instanceof ApiExeption) {
                        if (requestCallback != null) {
                            ApiExeption exeption = (ApiExeption) throwable;
                            requestCallback.onError(String.valueOf(exeption.getCode()), exeption.getDetail(), (T) exeption.getData());
                            requestCallback.onComplete();
                        }
                    } else {
                        if (requestCallback != null) {
                            requestCallback.onError("", throwable.getMessage(), null);
                            requestCallback.onComplete();
                        }
                    }
                }, () -> {
                    if (requestCallback != null) {
                        requestCallback.onComplete();
                    }
                }, disposable -> {
                    if (requestCallback != null) {
                        requestCallback.onSubscribe(disposable);
                    }
                });
    }

    public <T> Disposable postJson(String url, String json, Class<T> cls, final RequestCallback<T> requestCallback) {
        // A null or empty body stops the request before any network call: the callback gets an
        // empty code, a fixed message and onComplete, and the method returns null instead of a
        // Disposable.
        if (TextUtils.isEmpty(json)) {
            if (requestCallback != null) {
                requestCallback.onError("", "数据转换异常，请求失败", null);
                requestCallback.onComplete();
            }
            return null;
        }
        // The body is sent with the application/json media type.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        return getApi()
                .postJson(url, body)
                .compose(RxHelper.responseTransformer(cls))
                .subscribe(response -> {
                    if (requestCallback != null) {
                        requestCallback.onSuccess(response.getData());
                    }
                }, throwable -> {
                    if (throwable instanceof ApiExeption) {
                        if (requestCallback != null) {
                            ApiExeption exeption = (ApiExeption) throwable;
                            requestCallback.onError(String.valueOf(exeption.getCode()), exeption.getDetail(), (T) exeption.getData());
                            requestCallback.onComplete();
                        }
                    } else {
                        if (requestCallback != null) {
                            requestCallback.onError("", throwable.getMessage(), null);
                            requestCallback.onComplete();
                        }
                    }
                }, () -> {
                    if (requestCallback != null) {
                        requestCallback.onComplete();
                    }
                }, disposable -> {
                    if (requestCallback != null) {
                        requestCallback.onSubscribe(disposable);
                    }
                });
    }

    /**
     * Turns each map entry into a JSON field and posts the result through postJson. If
     * JSONObject.put throws, for example on a NaN double, json stays null and postJson reports the
     * failure through its empty-body check.
     */
    public <T> Disposable postMap(String url, Map<String, Object> params, Class<T> cls, final RequestCallback<T> requestCallback) {
        String json = null;
        JSONObject jsonObject = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
            json = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return postJson(url, json, cls, requestCallback);
    }

    /**
     * Same as postJson, but the response data is parsed as a list of cls. There is no empty-body
     * check, so json goes straight into the request body.
     */
    public <T> Disposable postJsonList(String url, String json, Class<T> cls, final RequestCallback<List<T>> requestCallback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        return getApi()
                .postJson(url, body)
                .compose(RxHelper.listResponseTransformer(cls))
                .subscribe(response -> {
                    if (requestCallback != null) {
                        requestCallback.onSuccess(response.getData());
                    }
                }, throwable -> {
                    if (throwable instanceof ApiExeption) {
                        if (requestCallback != null) {
                            ApiExeption exeption = (ApiExeption) throwable;
                            // Unchecked cast of the error payload to List<T>.
                            requestCallback.onError(String.valueOf(exeption.getCode()), exeption.getDetail(), (List<T>) exeption.getData());
                            requestCallback.onComplete();
                        }
                    } else {
                        if (requestCallback != null) {
                            requestCallback.onError("", throwable.getMessage(), null);
                            requestCallback.onComplete();
                        }
                    }
                }, () -> {
                    if (requestCallback != null) {
                        requestCallback.onComplete();
                    }
                }, disposable -> {
                    if (requestCallback != null) {
                        requestCallback.onSubscribe(disposable);
                    }
                });
    }

    /**
     * Forwards the type to GsonUtil; returns this so it can be chained with setLogEnabled before
     * init.
     */
    public RxNet registerResponseType(@NonNull Class<? extends ApiResponse> cls) {
        GsonUtil.registerResponseType(cls);
        return this;
    }

    public RxNet setLogEnabled(boolean logEnable) {
        this.logEnabled = logEnable;
        return this;
    }

    /**
     * Resumable download: asks the server for bytes from start_offset onward and lets
     * RxHelper.downloadFile write them into path at that offset.
     */
    public Disposable downloadFrom(String url, final String path, final long start_offset, final ProgressCallback<String> progressCall) {
        // A value in HTTP Range form; an offset of 500 gives "bytes=500-", meaning from byte 500
        // to the end.
        String header = "bytes=" + start_offset + "-";
        return getApi().download(header, url)
                .compose(RxHelper.downloadFile(path, start_offset, new RxHelper.ProgressListener() {
                    @Override
                    public void onProgress(long total, long done) {
                        if (progressCall != null) {
                            progressCall.onProgress(total, done);
                        }
                    }
                }))
                .subscribe(data -> {
                    if (progressCall != null) {
                        // data is the saved file path, emitted only after the length check in
                        // downloadFile has passed.
                        progressCall.onSuccess(data);
                    }
                }, throwable -> {
                    if (throwable instanceof ApiExeption) {
                        if (progressCall != null) {
                            ApiExeption exeption = (ApiExeption) throwable;
                            progressCall.onError(String.valueOf(exeption.getCode()), exeption.getDetail());
                            progressCall.onComplete();
                        }
                    } else {
                        if (progressCall != null) {
                            progressCall.onError("", throwable.getMessage());
                            progressCall.onComplete();
                        }
                    }
                }, () -> {
                    if (progressCall != null) {
                        progressCall.onComplete();
                    }
                }, disposable -> {
                    if (progressCall != null) {
                        progressCall.onSubscribe(disposable);
                    }
                });

    }

    public Disposable download(String url, final String path, final ProgressCallback<String> progressCall) {
        // Starts at offset 0, so downloadFile preallocates and overwrites the file rather than
        // resuming.
        return downloadFrom(url, path, 0, progressCall);
    }

}
