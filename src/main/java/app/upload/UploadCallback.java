package app.upload;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;

import e.b.b.a.c.e.a;
import e.b.b.a.c.h.e_2;
import e.b.b.a.c.h.f_2;
import app.imaging.ThreadUtils;

public class UploadCallback implements a<e_2, f_2> {
    public final UploadTask task;
    public final String objectKey;

    public UploadCallback(UploadTask task, String objectKey) {
        this.task = task;
        this.objectKey = objectKey;
    }

    @Override
    public void a(e_2 request, ClientException clientExcepion, ServiceException serviceException) {
        OssUploader.UploadListener listener = task.listener;

        ThreadUtils.postToMain(() -> {
            // A service error takes precedence over a client error; if both are null the listener
            // gets a null message.
            String msg = null;
            if (serviceException != null) {
                msg = "上传服务器出错";
            } else if (clientExcepion != null) {
                msg = "本地网络出错，请检查网络并关闭代理";
            }
            listener.onFailure(msg);
        });
    }

    @Override
    public void b(e_2 request, f_2 result) {
        OssUploader.UploadListener listener = task.listener;
        String prefix = task.urlPrefix;
        // Plain concatenation, so urlPrefix must end with its own separator, e.g. "P/" +
        // "img/x.jpg" gives "P/img/x.jpg".
        ThreadUtils.postToMain(() -> listener.onSuccess(prefix + objectKey));
    }
}
