/*
 * Helpers that render a View into an ARGB bitmap, write a bitmap as a JPEG file and ask the media
 * store to index it, and copy raw pixels into a byte array. saveBitmap calls FileRefresh after
 * compressing, so gallery apps can find the new file. getBitmapSavePath returns a camera folder
 * path that ends in a separator, which saveBitmap needs because it joins path and name by plain
 * concatenation.
 */
package com.sydarex.trusteeshiplib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class BitmapUtil {
    /**
     * Only for a view that is already laid out: a width or height of zero makes
     * Bitmap.createBitmap throw, so a view that was never attached belongs in unbindview2bitmap.
     */
    public static Bitmap view2bitmap(View viewPic) {
        int wPixP = viewPic.getWidth();
        int hPixP = viewPic.getHeight();
        Log.e("Share View w h:", wPixP + " " + hPixP);
        Bitmap bitmap = Bitmap.createBitmap(wPixP, hPixP,
                Bitmap.Config.ARGB_8888);
        Canvas cvsP = new Canvas(bitmap);
        cvsP.drawColor(Color.TRANSPARENT);
        viewPic.draw(cvsP);
        return bitmap;
    }

    public static Bitmap unbindview2bitmap(View viewPic){
        // A view that was never laid out is measured first, at the size its content asks for.
        if (viewPic.getWidth() == 0 || viewPic.getHeight() == 0) {
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            viewPic.measure(unspecified, unspecified);
            viewPic.layout(0, 0, viewPic.getMeasuredWidth(), viewPic.getMeasuredHeight());
        }
        int wPixP = viewPic.getWidth();
        int hPixP = viewPic.getHeight();
        Log.e("Share View w h:", wPixP + " " + hPixP);
        Bitmap bitmap = Bitmap.createBitmap(wPixP, hPixP,
                Bitmap.Config.ARGB_8888);
        Canvas cvsP = new Canvas(bitmap);
        cvsP.drawColor(Color.TRANSPARENT);
        // Setting the bounds again to the bitmap's size makes the view draw into exactly the area
        // that was allocated.
        viewPic.layout(0,0,wPixP, hPixP);
        viewPic.draw(cvsP);
        return bitmap;
    }

    public static boolean saveBitmap(Context mContext, Bitmap mBitmap, String path, String name) {
        File pathf = new File(path);
        if(!pathf.exists()) {
            pathf.mkdirs();
        }

        // name is appended straight onto path, so path must end with a separator. Any existing
        // file with that name is deleted first and then rewritten.
        File f = new File(path + name);
        if (f.exists() && f.isFile()){
            f.delete();
        }
        FileOutputStream fOut = null;
        boolean ret = false;
        try {
            fOut = new FileOutputStream(f);
            // Quality 100 is the highest JPEG setting. compress reports failure through its return
            // value, which becomes ret, rather than by throwing.
            ret = mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            FileRefresh(mContext, f, name);
        } catch (FileNotFoundException e) {
            // A FileNotFoundException, for example when the directory could not be created, leaves
            // ret false and skips the media refresh.
            e.printStackTrace();
        } finally {
            try {
                if(null != fOut) {
                    fOut.flush();
                    fOut.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public static String getBitmapSavePath() {
        // Builds DCIM/Camera under external storage with a trailing separator, ready for
        // saveBitmap's concatenation; the brand checks below leave it unchanged.
        String path = Environment.getExternalStorageDirectory() + File.separator +  Environment.DIRECTORY_DCIM +  File.separator + "Camera" + File.separator;

        if (Build.BRAND.equals("xiaomi")) { // 小米手机
        } else if (Build.BRAND.equals("Huawei")) {

        }
        return path;
    }

    public static void FileRefresh(Context context, File file, String name) {
        // From KitKat onward the media scanner is called directly. Older releases get a broadcast
        // instead: a remount of all external storage for a directory, or a scan of the single file
        // otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null,
                    null);
        } else {
            final Intent intent;
            if (file.isDirectory()) {
                intent = new Intent(Intent.ACTION_MEDIA_MOUNTED);
                intent.setClassName("com.android.providers.media", "com.android.providers.media.MediaScannerReceiver");
                intent.setData(Uri.fromFile(Environment.getExternalStorageDirectory()));
            } else {
                intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(file));
            }
            context.sendBroadcast(intent);
        }
    }

    //bitmap转化为数组
    public static byte[] bitmap2byteArray(Bitmap bitmap)
    {
        // The buffer is sized to the bitmap's full pixel byte count, so the array holds only the
        // raw pixel rows, with no header and no width or height. For example, ARGB_8888 uses 4
        // bytes per pixel, so a 100×50 bitmap gives 20000 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        return buffer.array();
    }
}
