/*
 * Saves a bitmap as a JPEG under BitmapUtil's save path, named by the current time in
 * milliseconds, and returns whether BitmapUtil reported success.
 */
package com.belnelia.xbzsa.ui;

import android.content.Context;
import android.graphics.Bitmap;

import com.sydarex.trusteeshiplib.BitmapUtil;

public class StorageUtil {

    //保存图片到相册
    public static boolean saveBitmap(Context context, Bitmap bitmap) {
        return BitmapUtil.saveBitmap(context, bitmap, BitmapUtil.getBitmapSavePath(), System.currentTimeMillis() + ".jpeg");
    }
}
