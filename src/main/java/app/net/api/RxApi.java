/*
 * Retrofit takes each call's address at call time through @Url. get, postForm and postJson wrap
 * the text body in a Response, so status and headers stay readable, while download streams the raw
 * body.
 */
package app.net.api;

import java.util.Map;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The four raw calls RxNet makes; bodies come back as text and RxHelper parses them.
 */
public interface RxApi {

    @GET
    Observable<Response<String>> get(@Url String url, @QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Observable<Response<String>> postForm(@Url String url, @FieldMap Map<String, Object> params);

    @POST
    Observable<Response<String>> postJson(@Url String url, @Body RequestBody body);

    @Streaming
    @GET
    Observable<ResponseBody> download(@Header("Range") String range, @Url String url);
}
