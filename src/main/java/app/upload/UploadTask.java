package app.upload;

import e.b.b.a.c.c_2;
import e.b.b.a.c.h.e_2;

import f.a.s.a;

/**
 * Background job for a single upload, holding every value that uploadFile received.
 */
public class UploadTask implements a {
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
        // A new client per run, using this upload's own credentials.
        c_2 oss = uploader.createClient(endpoint, accessKeyId, accessKeySecret, securityToken);

        String ext = uploader.extractExtension(filePath);
        // The key is generated once and handed to the callback, so the success URL names the
        // object that was actually uploaded.
        String objectKey = uploader.buildObjectKey(folder, ext, sourceType);

        e_2 put = new e_2(bucket, objectKey, filePath);

        oss.a(put, new UploadCallback(this, objectKey));
    }
}
