package com.welravel.arframe.android;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import app.net.RxNet;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * The application: keeps the instance for static access and starts the SDKs and the network layer
 * once the user has agreed to the privacy terms.
 */
public class ArApplication extends Application {
    /**
     * Setting (a system property) with the base URL of a server that stands in for the app's
     * backend hosts (*.example), e.g. "http://127.0.0.1:8080". Unset, requests go where the code
     * names them.
     */
    public static final String SERVER_PROPERTY = "arframe.server";
    public static final String BASE_URL = "https://gate.api.example/";

    public static ArApplication instance;
    private boolean sdksStarted;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }

    public synchronized void initSdks() {
        if (sdksStarted) {
            return;
        }
        sdksStarted = true;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);
        final HttpUrl server = HttpUrl.parse(System.getProperty(SERVER_PROPERTY, ""));
        if (server != null) {
            builder.addInterceptor(chain -> {
                HttpUrl url = chain.request().url();
                if (!url.host().endsWith(".example")) {
                    return chain.proceed(chain.request());
                }
                HttpUrl moved = url.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build();
                return chain.proceed(chain.request().newBuilder().url(moved).build());
            });
        }
        RxNet.getInstance().setLogEnabled(true).init(this, BASE_URL, builder.build());
    }
}
