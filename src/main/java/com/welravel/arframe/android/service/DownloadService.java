/*
 * Downloads a newer build of this app's installable package and offers to install it once the
 * download completes. The caller starts the service with an intent whose "download_url" extra
 * gives the address. onStartCommand deletes any old copy and queues a DownloadManager request to a
 * fixed file in the app's external Downloads folder. It then registers a DownloadCompleteReceiver
 * bound to that file. When the download finishes, the receiver checks that the package name and
 * signing certificates match the installed app, and only then launches the system installer; a
 * package that fails the check is deleted.
 */
package com.welravel.arframe.android.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class DownloadService extends Service {
    /**
     * The receiver registered by the latest start request, or null before the first one;
     * onStartCommand replaces it and onDestroy unregisters it.
     */
    public DownloadCompleteReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver was never registered, for example when no
        // download was ever started, so the exception is swallowed to let the service shut down.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no URL, so nothing is queued and no receiver is registered.
        if (null == intent) {
            return super.onStartCommand(intent, flags, startId);
        }
        //获取传递的apk 的url地址
        String downloadUrl = intent.getStringExtra("download_url");
        //获取系统下载服务
        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // If the extra is missing, Uri.parse gets null and the request cannot be built.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        //设置是否在通知栏显示下载进度
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        //设置通知的 title
        request.setTitle("正在下载最新版《示例应用》");
        //设置下载内容类型
        request.setMimeType("application/vnd.android.package-archive");
        //删除之前的
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), getPackageName() + ".apk");
        if (file.exists()) {
            file.delete();
        }

        //设置apk的保存路径，存到外部存储中的Download目录
        request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, getPackageName() + ".apk");
        //在文件保存到本地后，自动会进行回调，使用广播进行相关下载完成时回调的监听，进行安装相关的操作或者其他操作
        manager.enqueue(request);//加入下载队列
        //注册广播接收下载完毕的广播事件
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        filter.addAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
        // Dropping the earlier receiver keeps repeated start requests from leaving several
        // receivers that would each react to a completion.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        receiver = new DownloadCompleteReceiver(file);
        registerReceiver(receiver, filter);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 下载完成的广播接收
     */
    public class DownloadCompleteReceiver extends BroadcastReceiver {
        /**
         * Fixed location of the downloaded package, shared with onStartCommand's destination path.
         */
        public final File file;

        public DownloadCompleteReceiver(File file) {
            this.file = file;
        }


        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter also accepts notification-click and view-downloads actions, but only the
            // completion action leads to any work here.
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {//当前广播由Download events 的事件触发
                // A completion with no file at the expected path does nothing.
                if (!file.exists()) return;
                if (!isSignedLikeThisApp(context, file)) {
                    file.delete();
                    return;
                }
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                install.addCategory(Intent.CATEGORY_DEFAULT);
                //判断当前的版本
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    //如果是Android N 的，就使用 FileProvider 获取一个URI
                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    install.setDataAndType(FileProvider.getUriForFile(context, getPackageName() + ".fileProvider", file), "application/vnd.android.package-archive");
                } else {
                    install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                }
                try {
                    // If no activity can handle the install intent, the error is only printed and
                    // the downloaded file is kept.
                    startActivity(install);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * 校验下载的安装包与当前应用包名及签名一致
         */
        private boolean isSignedLikeThisApp(Context context, File apk) {
            // Returns true only when the archive parses, declares this app's package name, carries
            // at least one signature, and has the same set of signatures as the installed app.
            // Comparing sets ignores order and duplicates: {A} matches {A}, but {A, B} does not
            // match {A}. Any exception counts as a mismatch, which leads the caller to delete the
            // file.
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
                if (archive == null || !getPackageName().equals(archive.packageName)
                        || archive.signatures == null || archive.signatures.length == 0) {
                    return false;
                }
                PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
                if (installed.signatures == null) return false;
                return new HashSet<Signature>(Arrays.asList(archive.signatures))
                        .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it is used only through
        // startService-style intents.
        return null;//返回null，必须重写的一个方法
    }
}
