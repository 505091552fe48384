package app.net.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import app.net.response.ApiResponse;
import app.net.response.BaseResponse;

/**
 * Parses a response body into the registered envelope type (BaseResponse unless another is
 * registered) with the data as the given class, or a list of it.
 */
public class GsonUtil {
    private static final Gson GSON = new Gson();
    private static Class<? extends ApiResponse> responseType = BaseResponse.class;

    public static void registerResponseType(Class<? extends ApiResponse> cls) {
        responseType = cls;
    }

    public static <T> ApiResponse<T> parseObject(String json, Class<T> clazz) {
        Type type = TypeToken.getParameterized(responseType, clazz).getType();
        return GSON.fromJson(json, type);
    }

    public static <T> ApiResponse<List<T>> parseList(String json, Class<T> clazz) {
        Type listType = TypeToken.getParameterized(List.class, clazz).getType();
        Type type = TypeToken.getParameterized(responseType, listType).getType();
        return GSON.fromJson(json, type);
    }
}
