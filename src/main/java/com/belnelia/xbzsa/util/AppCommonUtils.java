/*
 * Checks whether a package is installed and whether it is running, combines the two into a state
 * code, and decodes Base64 text into a Bitmap. getAppState calls appIsRunning only for packages
 * that are installed.
 */
package com.belnelia.xbzsa.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.util.Arrays;
import java.util.List;

public class AppCommonUtils {

    //应用是否已安装
    public static boolean checkAppInstalled(Context context, String pkg) {
        if (pkg == null || pkg.isEmpty()) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package, and that
            // exception is what becomes false.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isQQInstalled(Context context) {
        return checkAppInstalled(context, "com.tencent.mobileqq");
    }

    public static boolean isWeChatAppInstalled(Context context) {
        return checkAppInstalled(context, "com.tencent.mm");
    }

    //应用是否在运行
    public static boolean appIsRunning(Context context, String pkg) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // A match on either the process name or any package hosted in that process counts as
            // running.
            if (pkg.equals(info.processName) || (info.pkgList != null && Arrays.asList(info.pkgList).contains(pkg))) {
                return true;
            }
        }
        return false;
    }

    //应用状态：0 未安装，1 已安装，3 运行中
    public static int getAppState(Context context, String pkg) {
        if (!checkAppInstalled(context, pkg)) {
            return 0;
        }
        // The value 2 is never returned. For example, an installed app that is not running gives
        // 1.
        return appIsRunning(context, pkg) ? 3 : 1;
    }

    //base64 转图片
    public static Bitmap stringToBitmap(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        // decodeByteArray returns null when the bytes are not an image, and Base64.decode throws
        // IllegalArgumentException on malformed input.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
