/*
 * Uploads a local file to Alibaba Cloud OSS with temporary STS credentials and reports a URL for
 * it. uploadFile packs its arguments into an UploadTask and runs it on a background thread. The
 * task calls back into this singleton to build a client, read the file extension and generate an
 * object key, and UploadCallback later posts the outcome to the main thread through
 * UploadListener.
 */
package app.upload;

import android.text.TextUtils;

import com.welravel.arframe.android.ArApplication;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import app.imaging.CacheManager;
import app.imaging.ThreadUtils;

import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OssUploader {
    /**
     * Holder class: the JVM creates the instance when this nested class is first initialized,
     * which happens on the first getInstance call.
     */
    public static class InstanceHolder {
        public static OssUploader instance = new OssUploader();

        public static OssUploader getInstance() {
            return InstanceHolder.instance;
        }
    }

    public static OssUploader getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * A new client is built per call, so each upload uses the credentials it was handed.
     */
    public final OSSClient createClient(String endpoint, String accessKeyID, String accessKeySecret, String securityToken) {
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyID, accessKeySecret, securityToken);

        // Fixed settings for every client: 15 s connection and socket timeouts, 5 concurrent
        // requests, 1 retry, HTTP DNS on.
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(1);
        conf.setHttpDnsEnable(true);

        return new OSSClient(ArApplication.getContext(), endpoint, credentialProvider, conf);
    }

    public final String buildObjectKey(String prefix, String ext, int sourceType) {
        String uploadType;
        // TextUtils.isEmpty treats null and an empty string alike, so a file without an extension
        // yields a key with no suffix.
        if (TextUtils.isEmpty(ext)) {
            ext = "";
        }
        switch (sourceType) {
            case 0:
                uploadType = "header_android";
                break;
            case 1:
                uploadType = "origin_android";
                break;
            case 2:
                uploadType = "works_android";
                break;
            default:
                // Unknown source types give an empty type, so the generated name starts with an
                // underscore.
                uploadType = "";
        }
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS")
              .format(new Date());
        // The random part ranges from 0 to 99999999 and is not zero-padded, so its length varies.
        int random = (int) (Math.random() * 100000000);
        uploadType = uploadType
              + "_"
              + CacheManager.getInstance().getString("user_id", "")
              + "_"
              + time
              + "_"
              + random;
        // Example: prefix "img", ext ".jpg", source 1 and user id 42 give
        // img/origin_android_42_<17-digit local time>_<random>.jpg; a missing user id leaves two
        // underscores side by side.
        return String.format("%s/%s%s", prefix, uploadType, ext);
    }

    public final String extractExtension(String path) {
        int idx = path.lastIndexOf(".");
        // idx > 0 rules out both no dot (-1) and a leading dot, so "file" and ".jpg" return null,
        // while "a/b.png" returns ".png" with its dot.
        if (idx > 0) {
            return path.substring(idx);
        }
        return null;
    }

    public void uploadFile(String endpoint,
                           String bucket,
                           String urlPrefix,
                           String prefix,
                           String ak,
                           String sk,
                           String token,
                           String path,
                           int source,
                           UploadListener listener) {
        // The UploadTask constructor takes its arguments in a different order from this method, so
        // they are matched by position here. The error handler only prints the stack trace and
        // does not call the listener.
        ThreadUtils.runOnBackgroundWithErrorHandler(new UploadTask(this,
                                                                     endpoint,
                                                                     ak,
                                                                     sk,
                                                                     token,
                                                                     prefix,
                                                                     path,
                                                                     source,
                                                                     bucket,
                                                                     listener,
                                                                     urlPrefix), new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    public interface UploadListener {
        void onSuccess(String url);

        void onFailure(String msg);
    }
}
