package app.net.interceptor;

import android.text.TextUtils;

import java.io.IOException;

import app.imaging.CacheManager;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Carries the login session: sends the cached "token" with every request and caches the token a
 * response hands back (login does). Logout removes it from the cache.
 */
public class HeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        String token = CacheManager.getInstance().getString("token", "");
        if (!TextUtils.isEmpty(token)) {
            builder.header("token", token);
        }
        Response response = chain.proceed(builder.build());
        String newToken = response.header("token");
        if (!TextUtils.isEmpty(newToken)) {
            CacheManager.getInstance().putString("token", newToken);
        }
        return response;
    }
}
