/*
 * Downloads a file into getFilesDir, named after the URL's last path segment, and on success can
 * open the system installer for it. The activity and the finished file live in static fields.
 * downloadApk sets the activity, completion sets the file, and install and applyPermission read
 * both, so install needs a download to have completed first.
 */
package com.belnelia.xbzsa.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

/**
 * Downloads an APK with FileDownloader (set up in MainActivity.initView) into the app's files dir
 * (the FileProvider's files-path) and installs it. The activity and the last file are kept for
 * install()/applyPermission(), which MainActivity's onActivityResult (request 1001) calls again.
 */
public class DownloadUtil {

    /**
     * This must match the FileProvider authority declared for the app, or getUriForFile throws.
     */
    private static final String AUTHORITY = "com.belnelia.xbzsa.fileprovider";
    private static Activity mActivity;
    private static File mFile;

    public static void downloadApk(Activity activity, String url, final boolean install) {
        mActivity = activity;
        // A URL with no path segment gives a null child name, and the File constructor then throws
        // NullPointerException.
        final File file = new File(activity.getFilesDir(), Uri.parse(url).getLastPathSegment());
        FileDownloader.getImpl().create(url).setPath(file.getAbsolutePath()).setListener(new FileDownloadSampleListener() {
            @Override
            protected void completed(BaseDownloadTask task) {
                // mFile is set only on completion, so a failed download leaves the previous file
                // in place.
                mFile = file;
                if (install) {
                    install();
                }
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                UIUtils.showToast("下载失败");
            }
        }).start();
    }

    //安装，没有安装未知应用权限时先去开启
    public static void install() {
        // From Android 8 on, installing needs the per-app unknown-sources grant. Without it, the
        // settings screen opens and install returns without starting the installer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !mActivity.getPackageManager().canRequestPackageInstalls()) {
            applyPermission();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(mActivity, AUTHORITY, mFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(mFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        mActivity.startActivity(intent);
    }

    //打开“安装未知应用”设置，结果回到 onActivityResult 的 1001
    public static void applyPermission() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + mActivity.getPackageName()));
        mActivity.startActivityForResult(intent, 1001);
    }
}
