/*
 * Maps any request failure to an ApiExeption by checking its type in a fixed order, returning the
 * first match.
 */
package app.net.error;

import com.google.gson.JsonParseException;
import com.welravel.netutil.excepiton.ApiExeption;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 * Turns any failure of a request into an ApiExeption with a code and a message to show.
 */
public class ErrorConverter {
    public static ApiExeption convert(Throwable throwable) {
        // An ApiExeption passes through unchanged, keeping its own code and message.
        if (throwable instanceof ApiExeption) {
            return (ApiExeption) throwable;
        }
        if (throwable instanceof HttpException) {
            HttpException e = (HttpException) throwable;
            // An HTTP error keeps its status code; a 404, for example, becomes code 404 with the
            // status message.
            return new ApiExeption(e.code(), e.message());
        }
        // SocketTimeoutException and UnknownHostException are both IOException subclasses, so they
        // must be checked before the IOException branch, or they would get 1004.
        if (throwable instanceof SocketTimeoutException) {
            return new ApiExeption(1002, "网络连接超时");
        }
        if (throwable instanceof UnknownHostException) {
            return new ApiExeption(1003, "网络不可用");
        }
        if (throwable instanceof IOException) {
            return new ApiExeption(1004, "网络连接异常");
        }
        if (throwable instanceof JsonParseException) {
            return new ApiExeption(1000, "数据解析出错");
        }
        // Any other failure gets 1001 with its own message, which can be null.
        return new ApiExeption(1001, throwable.getMessage());
    }
}
