/*
 * Receives the result of an asynchronous OSS put and relays it to the task's UploadListener on the
 * main thread.
 */
package app.upload;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import app.imaging.ThreadUtils;

public class UploadCallback implements OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
    public final UploadTask task;
    public final String objectKey;

    public UploadCallback(UploadTask task, String objectKey) {
        this.task = task;
        this.objectKey = objectKey;
    }

    @Override
    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
        OssUploader.UploadListener listener = task.listener;

        ThreadUtils.postToMain(() -> {
            String msg = null;
            // A service error takes precedence when both errors are present; if neither is set,
            // the listener receives null.
            if (serviceException != null) {
                msg = "上传服务器出错";
            } else if (clientExcepion != null) {
                msg = "本地网络出错，请检查网络并关闭代理";
            }
            // The listener is called without a null check, so uploadFile needs a non-null
            // listener.
            listener.onFailure(msg);
        });
    }

    @Override
    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
        OssUploader.UploadListener listener = task.listener;
        String prefix = task.urlPrefix;
        // No separator is inserted: urlPrefix "P/" and key "img/a.jpg" give "P/img/a.jpg".
        ThreadUtils.postToMain(() -> listener.onSuccess(prefix + objectKey));
    }
}
