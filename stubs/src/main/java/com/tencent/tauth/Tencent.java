// Stand-in for the QQ share SDK's Tencent entry point (Tencent Open SDK), which is not served here.
// Only what the app calls. isQQInstalled asks the package manager for the QQ app; shareToQQ hands
// an image share (req_type 5, "imageLocalUrl") to QQ as a plain ACTION_SEND through the given
// FileProvider authority. The real SDK reports QQ's answer later; this one calls onComplete once
// QQ has been started, and onError when it can't be.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import java.io.File;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";

    public final String appId;
    public final Context context;
    public final String authorities;

    public Tencent(String appId, Context context, String authorities) {
        this.appId = appId;
        this.context = context;
        this.authorities = authorities;
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent(appId, context, authorities);
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        String path = params.getString("imageLocalUrl");
        if (path == null || !new File(path).exists()) {
            if (listener != null) {
                listener.onError(new UiError(-6, "image not found", path));
            }
            return;
        }
        try {
            Uri uri = FileProvider.getUriForFile(activity, authorities, new File(path));
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setPackage(QQ_PACKAGE);
            activity.startActivity(intent);
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(new UiError(-1, e.getMessage() == null ? "share failed" : e.getMessage(), path));
            }
            return;
        }
        if (listener != null) {
            listener.onComplete(null);
        }
    }
}
