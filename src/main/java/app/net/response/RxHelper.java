/*
 * Builds the RxJava transformers behind RxNet. The response transformers turn a Retrofit
 * Response<String> into a parsed ApiResponse, and downloadFile streams a ResponseBody into a file
 * with progress reports. Transport errors are first mapped through ErrorConverter. Each mapper
 * then reports an HTTP error body, a non-success status or a parse failure as ApiExeption. All
 * transformers do the work on the io scheduler and deliver results on the Android main thread.
 */
package app.net.response;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.welravel.netutil.excepiton.ApiExeption;

import app.net.util.GsonUtil;
import app.net.error.ErrorConverter;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.List;

import retrofit2.Response;

public class RxHelper {

    /**
     * Emits the response once and completes.
     */
    public static <T> Observable<ApiResponse<T>> toFlowable(ApiResponse<T> response) {
        return createResponseFlowable(response);
    }

    /**
     * Integer division by 102400 bytes: 250000 gives 2, and anything under 102400 gives 0.
     */
    public static long toHundredKb(long size) {
        return size / (100 * 1024);
    }

    /**
     * A null response completes without emitting, so subscribers get onComplete with no success
     * callback.
     */
    public static <T> Observable<ApiResponse<T>> createResponseFlowable(final ApiResponse<T> response) {
        return Observable.create(emitter -> {
            try {
                if (response != null) {
                    emitter.onNext(response);
                }
                emitter.onComplete();
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
            }
        });
    }

    /**
     * Used with onErrorResumeNext, it replaces an upstream error with ErrorConverter's version;
     * the stream still ends in error.
     */
    public static class ErrorToResponseFunction<T> implements Function<Throwable, ObservableSource<? extends T>> {

        @Override
        public ObservableSource<? extends T> apply(Throwable throwable) {
            return Observable.error(ErrorConverter.convert(throwable));
        }
    }

    /**
     * The same conversion for the download stream, typed for ResponseBody.
     */
    public static class ErrorResumeFunction<T> implements Function<Throwable, Observable<T>> {

        @Override
        public Observable<T> apply(Throwable throwable) {
            return Observable.error(ErrorConverter.convert(throwable));
        }
    }

    /**
     * Maps one Retrofit response to either a single parsed list response or an error Observable.
     */
    public static class ListResponseMapper<T> implements Function<Response<String>, ObservableSource<ApiResponse<List<T>>>> {

        public Class<T> clazz;

        public ListResponseMapper(Class<T> clazz) {
            this.clazz = clazz;
        }

        @Override
        public ObservableSource<ApiResponse<List<T>>> apply(Response<String> result) {
            // Retrofit leaves body() null for non-2xx responses, and then the error body is
            // examined instead.
            String json = result.body();
            if (json == null && result.raw() != null) {
                okhttp3.Response error = result.raw();
                ResponseBody rawErrorBody = result.errorBody();
                if (rawErrorBody != null) {
                    BaseResponse baseResponse;
                    try {
                        // string() reads and consumes the error body, so it can be read only once
                        // here.
                        String errorBody = rawErrorBody.string();
                        // Plain Gson is enough here because only msg is used from the error body.
                        baseResponse = new com.google.gson.Gson().fromJson(errorBody, BaseResponse.class);
                    } catch (IOException | JsonSyntaxException e) {
                        e.printStackTrace();
                        baseResponse = null;
                    }
                    // The server's message wins over the HTTP reason phrase: a 404 with body
                    // {"msg":"gone"} becomes ApiExeption(404, "gone").
                    if (baseResponse != null && !TextUtils.isEmpty(baseResponse.getMsg())) {
                        return Observable.error(new ApiExeption(error.code(), baseResponse.getMsg(), null));
                    }
                    return Observable.error(new ApiExeption(error.code(), error.message(), null));
                }
                return Observable.error(new ApiExeption(error.code(), error.message(), null));
            }
            try {
                ApiResponse<List<T>> response = GsonUtil.parseList(json, clazz);
                if (response.isSuccess()) {
                    return toFlowable(response);
                }
                // Status, message and data go into the exception so RxNet can pass the payload to
                // onError.
                return Observable.error(new ApiExeption(response.getStatus(), response.getMsg(), response.getData()));
            } catch (JsonSyntaxException ex) {
                // Malformed JSON maps to code 1000; any other exception maps to 1001 with its own
                // message.
                return Observable.error(new ApiExeption(1000,"数据解析出错"));
            } catch (Exception e) {
                return Observable.error(new ApiExeption(1001,e.getMessage()));
            }
        }
    }

    /**
     * Same flow as ListResponseMapper, but the data is parsed as one object of clazz.
     */
    public static class ObjectResponseMapper<T> implements Function<Response<String>, ObservableSource<ApiResponse<T>>> {

        public Class<T> clazz;

        public ObjectResponseMapper(Class<T> clazz) {
            this.clazz = clazz;
        }

        @Override
        public ObservableSource<ApiResponse<T>> apply(Response<String> result) {
            String json = result.body();
            ApiResponse<T> response = null;
            if (json == null && result.raw() != null) {
                okhttp3.Response error = result.raw();
                ResponseBody rawErrorBody = result.errorBody();
                if (rawErrorBody != null) {
                    BaseResponse baseResponse;
                    try {
                        String errorBody = rawErrorBody.string();
                        baseResponse = new com.google.gson.Gson().fromJson(errorBody, BaseResponse.class);
                    } catch (IOException | JsonSyntaxException e) {
                        e.printStackTrace();
                        baseResponse = null;
                    }
                    if (baseResponse != null && !TextUtils.isEmpty(baseResponse.getMsg())) {
                        return Observable.error(new ApiExeption(error.code(), baseResponse.getMsg(), null));
                    }
                    return Observable.error(new ApiExeption(error.code(), error.message(), null));
                }
                return Observable.error(new ApiExeption(error.code(), error.message(), null));
            }
            try {
                response = GsonUtil.parseObject(json, clazz);
                if (response.isSuccess()) {
                    return toFlowable(response);
                }
                return Observable.error(new ApiExeption(response.getStatus(), response.getMsg(), response.getData()));
            } catch (JsonSyntaxException ex) {
                return Observable.error(new ApiExeption(1000,"数据解析出错"));
            } catch (Exception e) {
                return Observable.error(new ApiExeption(1001,e.getMessage()));
            }
        }
    }

    /**
     * onErrorResumeNext sits before flatMap, so only transport errors pass through ErrorConverter,
     * while the mapper's ApiExeption reaches subscribers unchanged. subscribeOn(io) runs the call
     * off the main thread; observeOn delivers results on it.
     */
    public static <T> ObservableTransformer<Response<String>, ApiResponse<T>> responseTransformer(final Class<T> clazz) {
        return upstream -> upstream
                .onErrorResumeNext(new ErrorToResponseFunction<Response<String>>())
                .flatMap(new ObjectResponseMapper<T>(clazz))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * List counterpart of responseTransformer with the same operator order.
     */
    public static <T> ObservableTransformer<Response<String>, ApiResponse<List<T>>> listResponseTransformer(final Class<T> clazz) {
        return upstream -> upstream
                .onErrorResumeNext(new ErrorToResponseFunction<Response<String>>())
                .flatMap(new ListResponseMapper<T>(clazz))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Invoked from the copy loop on the io thread.
     */
    public interface ProgressListener {

        /**
         * @param total 文件总大小
         * @param done  已下载多少字节
         */
        void onProgress(long total, long done);

    }

    /**
     * Free bytes on external storage are available blocks times block size; 1000 blocks of 4096
     * give 4096000. An unknown length of -1 always passes.
     */
    public static boolean hasEnoughSpace(long totalSize) {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        stat.getBlockCountLong();
        final long BLOCK_SIZE = stat.getBlockSizeLong();
        final long AVAILABLE_BLOCKS = stat.getAvailableBlocksLong();
        return AVAILABLE_BLOCKS * BLOCK_SIZE >= totalSize;
    }

    /**
     * Copies the body into path starting at startOffset, reports progress, and emits path only
     * when the written length matches.
     */
    public static ObservableTransformer<ResponseBody, String> downloadFile(final String path, final long startOffset, final ProgressListener listener) {
        return upstream -> upstream
                .onErrorResumeNext(new ErrorResumeFunction<ResponseBody>())
                .flatMap(new Function<ResponseBody, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(ResponseBody body) {
                        // OkHttp returns -1 when the length is unknown; for a resumed request this
                        // is the remaining length, not the whole file.
                        long totalSize = body.contentLength();
                        // Counting from startOffset makes done the absolute position in the file,
                        // so progress covers the whole file.
                        long done = startOffset;
                        // The space check uses only the bytes still to come. The body is closed on
                        // each early return so the connection is released.
                        if (!hasEnoughSpace(totalSize)) {
                            body.close();
                            return Observable.error(new ApiExeption(2001, "存储空间不足"));
                        }
                        if (TextUtils.isEmpty(path)) {
                            body.close();
                            return Observable.error(new ApiExeption(2000, "文件名字为空"));
                        }

                        // From here on a known totalSize is the full file length, so it can be compared
                        // with done, which also started at startOffset.
                        if (totalSize >= 0) {
                            // A 1000-byte response resumed at offset 500 gives totalSize 1500.
                            totalSize += startOffset;
                        }
                        InputStream inputStream = null;
                        RandomAccessFile outputFile = null;
                        try {
                            // Missing parent directories and the file itself are created before
                            // the file is opened.
                            File saveFile = new File(path);
                            if (!saveFile.exists()) {
                                File parent = saveFile.getParentFile();
                                if (!parent.exists() || !parent.isDirectory()) {
                                    parent.mkdirs();
                                }
                                saveFile.createNewFile();
                            }
                            // "rwd" makes each write update the file content on storage
                            // synchronously.
                            outputFile = new RandomAccessFile(saveFile, "rwd");
                            // Preallocates the full length only on a fresh download (empties the file
                            // when the length is unknown). A resumed download keeps the existing file.
                            if (startOffset == 0) {
                                outputFile.setLength(Math.max(totalSize, 0));
                            }
                            // Resumed data is written right after the part already on disk.
                            outputFile.seek(startOffset);
                            byte[] buffer = new byte[1024 * 2];
                            int bytesRead;
                            // Starting at 0 means a download resumed at offset 250000 reports on
                            // its first chunk, because toHundredKb gives 2.
                            long lastProgress = 0;
                            inputStream = body.byteStream();
                            while ((bytesRead = inputStream.read(buffer)) != -1) {
                                outputFile.write(buffer, 0, bytesRead);
                                done += bytesRead;
                                long progress = toHundredKb(done);
                                // report at most once per 100 KB
                                if (listener != null && lastProgress < progress) {
                                    listener.onProgress(totalSize, done);
                                    lastProgress = progress;
                                }
                            }
                            // A final report always follows the loop, so the end position is
                            // delivered even if the last chunk crossed no 100 KB step.
                            if (listener != null) {
                                listener.onProgress(totalSize, done);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The finally block closes every stream before this error reaches
                            // subscribers.
                            return Observable.error(e);
                        } finally {
                            // Runs on every path, so the body is closed whether the copy succeeded
                            // or threw.
                            body.close();
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (outputFile != null) {
                                try {
                                    outputFile.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // With a known length, success only when every expected byte was written.
                        // Anything short ends with ApiExeption 2002.
                        if (totalSize < 0 || totalSize == done) {
                            // Emits the path once and completes; RxNet turns this into onSuccess
                            // and then onComplete.
                            return Observable.create(emitter -> {
                                try {
                                    if (path != null) {
                                        emitter.onNext(path);
                                    }
                                    emitter.onComplete();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    emitter.onError(e);
                                }
                            });
                        }
                        // For example, totalSize 1500 with done 1400 means the stream ended early,
                        // so the subscriber gets error 2002 instead of the path.
                        return Observable.create(emitter -> emitter.onError(new ApiExeption(2002, "文件不完整")));
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


}
