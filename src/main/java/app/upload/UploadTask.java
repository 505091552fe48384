/*
 * Background job for one upload: it builds an OSS client from the stored credentials, derives the
 * object key from the file's extension and source type, and starts an asynchronous put of the file
 * into the bucket.
 */
package app.upload;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import io.reactivex.functions.Action;

public class UploadTask implements Action {
    public final OssUploader.UploadListener listener;
    public final String bucket;
    public final String endpoint;
    public final String folder;
    public final int sourceType;
    public final String filePath;
    public final String accessKeyId;
    public final String urlPrefix;
    public final String accessKeySecret;
    public final String securityToken;
    public final OssUploader uploader;

    public UploadTask(OssUploader uploader, String endpoint, String accessKeyId, String accessKeySecret, String securityToken, String folder, String filePath, int sourceType, String bucket, OssUploader.UploadListener listener, String urlPrefix) {
        this.uploader = uploader;
        this.endpoint = endpoint;
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
        this.folder = folder;
        this.filePath = filePath;
        this.sourceType = sourceType;
        this.bucket = bucket;
        this.listener = listener;
        this.urlPrefix = urlPrefix;
    }

    @Override
    public void run() {
        OSSClient oss = uploader.createClient(endpoint, accessKeyId, accessKeySecret, securityToken);

        String ext = uploader.extractExtension(filePath);
        // Computed once and handed to the callback, because buildObjectKey depends on the time and
        // a random number, so a second call would not name the uploaded object.
        String objectKey = uploader.buildObjectKey(folder, ext, sourceType);

        PutObjectRequest put = new PutObjectRequest(bucket, objectKey, filePath);

        // Returns without waiting; success or failure arrives later through UploadCallback.
        oss.asyncPutObject(put, new UploadCallback(this, objectKey));
    }
}
