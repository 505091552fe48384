package app.net.response;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.welravel.netutil.excepiton.ApiExeption;

import app.net.util.GsonUtil;
import app.net.error.ErrorConverter;

import f.a.g_2;
import f.a.j_2;
import f.a.k_2;
import f.a.o.b.a;
import f.a.s.d_2;

import j.e0;
import j.f0;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.List;

import m.s;

public class RxHelper {

    public static <T> g_2<ApiResponse<T>> toFlowable(ApiResponse<T> response) {
        return createResponseFlowable(response);
    }

    public static long toHundredKb(long size) {
        // Integer count of whole 100 KB units. For example, 250000 bytes gives 2, because 250000 /
        // 102400 truncates.
        return size / (100 * 1024);
    }

    public static <T> g_2<ApiResponse<T>> createResponseFlowable(final ApiResponse<T> response) {
        return g_2.m(emitter -> {
            try {
                // A null response completes the stream with no item.
                if (response != null) {
                    emitter.c(response);
                }
                emitter.a();
            } catch (Exception e) {
                e.printStackTrace();
                emitter.b(e);
            }
        });
    }

    public static class ErrorToResponseFunction<T> implements d_2<Throwable, j_2<? extends ApiResponse<T>>> {

        @Override
        public j_2<? extends ApiResponse<T>> a(Throwable throwable) {
            return g_2.o(ErrorConverter.convert(throwable));
        }
    }

    public static class ErrorResumeFunction<T> implements d_2<Throwable, f.a.d_2<T>> {

        @Override
        public f.a.d_2<T> a(Throwable throwable) {
            return f.a.d_2.i(ErrorConverter.convert(throwable));
        }
    }

    /**
     * Turns a raw response into a list envelope or an ApiExeption. Codes used here: 1000 for a
     * JSON syntax error, 1001 for any other failure during parsing. A non-success status carries
     * the server's status, message and data.
     */
    public static class ListResponseMapper<T> implements d_2<s<String>, j_2<ApiResponse<List<T>>>> {

        public Class<T> clazz;

        public ListResponseMapper(Class<T> clazz) {
            this.clazz = clazz;
        }

        @Override
        public j_2<ApiResponse<List<T>>> a(s<String> result) {
            String json = result.a();
            // A null body together with an error response means the request failed. The error body
            // is tried as a BaseResponse first so that a server message can be shown.
            if (json == null && result.g() != null) {
                e0 error = result.g();
                f0 errorBody1 = result.d();
                if (errorBody1 != null) {
                    BaseResponse baseResponse;
                    try {
                        String errorBody = errorBody1.K();
                        baseResponse = new e.g.b.e_2().i(errorBody, BaseResponse.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                        baseResponse = null;
                    }
                    // If the message is empty or the error body can't be read, the exception is
                    // built from the error response itself.
                    if (baseResponse != null && !TextUtils.isEmpty(baseResponse.getMsg())) {
                        return g_2.o(new ApiExeption(error.H(), baseResponse.getMsg(), null));
                    }
                    return g_2.o(new ApiExeption(error.H(), error.P(), null));
                }
                return g_2.o(new ApiExeption(error.H(), error.P(), null));
            }
            try {
                ApiResponse<List<T>> response = GsonUtil.parseList(json, clazz);
                if (response.isSuccess()) {
                    return toFlowable(response);
                }
                return g_2.o(new ApiExeption(response.getStatus(), response.getMsg(), response.getData()));
            } catch (JsonSyntaxException ex) {
                return g_2.o(new ApiExeption(1000,"数据解析出错"));
            } catch (Exception e) {
                return g_2.o(new ApiExeption(1001,e.getMessage()));
            }
        }
    }

    /**
     * Same rules as ListResponseMapper, for a single object.
     */
    public static class ObjectResponseMapper<T> implements d_2<s<String>, j_2<ApiResponse<T>>> {

        public Class<T> clazz;

        public ObjectResponseMapper(Class<T> clazz) {
            this.clazz = clazz;
        }

        @Override
        public j_2<ApiResponse<T>> a(s<String> result) {
            String json = result.a();
            ApiResponse<T> response = null;
            if (json == null && result.g() != null) {
                e0 error = result.g();
                f0 errorBody1 = result.d();
                if (errorBody1 != null) {
                    BaseResponse baseResponse;
                    try {
                        String errorBody = errorBody1.K();
                        baseResponse = new e.g.b.e_2().i(errorBody, BaseResponse.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                        baseResponse = null;
                    }
                    if (baseResponse != null && !TextUtils.isEmpty(baseResponse.getMsg())) {
                        return g_2.o(new ApiExeption(error.H(), baseResponse.getMsg(), null));
                    }
                    return g_2.o(new ApiExeption(error.H(), error.P(), null));
                }
                return g_2.o(new ApiExeption(error.H(), error.P(), null));
            }
            try {
                response = GsonUtil.parseObject(json, clazz);
                if (response.isSuccess()) {
                    return toFlowable(response);
                }
                return g_2.o(new ApiExeption(response.getStatus(), response.getMsg(), response.getData()));
            } catch (JsonSyntaxException ex) {
                return g_2.o(new ApiExeption(1000,"数据解析出错"));
            } catch (Exception e) {
                return g_2.o(new ApiExeption(1001,e.getMessage()));
            }
        }
    }

    /**
     * Maps the throwable through ErrorConverter, then maps the raw response into an envelope or an
     * ApiExeption. Callers therefore see ApiExeption for server-side failures.
     */
    public static <E, T> k_2<E, ApiResponse<T>> responseTransformer(final Class<T> clazz) {
        return upstream -> upstream
                .B(new ErrorToResponseFunction<T>())
                .q(new ObjectResponseMapper<T>(clazz))
                .I(f.a.x.a.a())
                .K(f.a.x.a.a())
                .z(a.a());
    }

    public static <E, T> k_2<E, ApiResponse<List<T>>> listResponseTransformer(final Class<T> clazz) {
        return upstream -> upstream
                .B(new ErrorToResponseFunction<T>())
                .q(new ListResponseMapper<T>(clazz))
                .I(f.a.x.a.a())
                .K(f.a.x.a.a())
                .z(a.a());
    }

    public interface ProgressListener {

        /**
         * @param total 文件总大小
         * @param done  已下载多少字节
         */
        void onProgress(long total, long done);

    }

    /**
     * Compares free bytes, computed as available blocks times block size, on the external storage
     * root against the required size.
     */
    public static boolean hasEnoughSpace(long totalSize) {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        stat.getBlockCountLong();
        final long BLOCK_SIZE = stat.getBlockSizeLong();
        final long AVAILABLE_BLOCKS = stat.getAvailableBlocksLong();
        return AVAILABLE_BLOCKS * BLOCK_SIZE >= totalSize;
    }

    public static k_2<f0, String> downloadFile(final String path, final long startOffset, final ProgressListener listener) {
        return upstream -> upstream
                .B(new ErrorResumeFunction<f0>())
                .q(new d_2<f0, j_2<String>>() {
                    @Override
                    public j_2<String> a(f0 body) {
                        long totalSize = body.G();
                        long done = startOffset;
                        // Checks space against the body length alone. The part already saved
                        // before startOffset is not counted again.
                        if (!hasEnoughSpace(totalSize)) {
                            return g_2.o(new ApiExeption(2001, "存储空间不足"));
                        }
                        if (TextUtils.isEmpty(path)) {
                            return g_2.o(new ApiExeption(2000, "文件名字为空"));
                        }

                        // From here on totalSize is the full file length, so it can be compared
                        // with done, which also started at startOffset.
                        totalSize += startOffset;
                        InputStream inputStream = null;
                        RandomAccessFile outputFile = null;
                        try {
                            File saveFile = new File(path);
                            if (!saveFile.exists()) {
                                File parent = saveFile.getParentFile();
                                if (!parent.exists() || !parent.isDirectory()) {
                                    parent.mkdirs();
                                }
                                saveFile.createNewFile();
                            }
                            outputFile = new RandomAccessFile(saveFile, "rwd");
                            // Preallocates the full length only on a fresh download. A resumed
                            // download keeps the existing file.
                            if (startOffset == 0) {
                                outputFile.setLength(totalSize);
                            }
                            outputFile.seek(startOffset);
                            byte[] buffer = new byte[1024 * 2];
                            int bytesRead;
                            long lastProgress = 0;
                            inputStream = body.c();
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
                            // Final report, so listeners always see the last count even when it
                            // fell inside a 100 KB step.
                            if (listener != null) {
                                listener.onProgress(totalSize, done);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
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
                        // Success only when every expected byte was written. Anything short ends
                        // with ApiExeption 2002.
                        if (totalSize == done) {
                            return g_2.m(emitter -> {
                                try {
                                    if (path != null) {
                                        emitter.c(path);
                                    }
                                    emitter.a();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    emitter.b(e);
                                }
                            });
                        }
                        return g_2.m(emitter -> emitter.b(new ApiExeption(2002, "文件不完整")));
                    }
                })
                .I(f.a.x.a.a())
                .K(f.a.x.a.a())
                .z(a.a());
    }


}
