/*
 * Uses the application context from AppApplication to read the package name and to show short
 * toasts from any thread.
 */
package com.belnelia.xbzsa.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.belnelia.xbzsa.application.AppApplication;

public class UIUtils {

    //应用包名
    public static String getPackageName() {
        return AppApplication.getContext().getPackageName();
    }

    /**
     * 显示Toast，可在任意线程调用，在主线程显示
     */
    public static void showToast(final String msg) {
        // Off the main thread, the toast is posted to a main-looper Handler, because a Toast needs
        // a looper in order to show.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(AppApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
