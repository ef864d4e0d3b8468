package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the QQ SDK's Tencent (com.tencent.tauth), which no registry serves: hands a share to
 * the QQ app's share activity (request 10103) and its result back to the IUiListener.
 */
public class Tencent {

    public static final int REQUEST_QQ_SHARE = 10103;
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String HANDLED = "com.tencent.tauth.handled";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** Starts QQ's share activity with the params; onError when QQ can't take it. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setPackage(QQ_PACKAGE)
                .putExtras(params).putExtra("appid", appId);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            listener.onError(new UiError(-6, "QQ is not installed", QQ_PACKAGE));
        } else {
            activity.startActivityForResult(intent, REQUEST_QQ_SHARE);
        }
    }

    /** Hands QQ's share result to the listener: OK -> onComplete(the reply's extras Bundle), CANCELED -> onCancel. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE || listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(extras(data));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else {
            listener.onError(new UiError(resultCode, "QQ share failed", null));
        }
        if (data != null) {
            data.putExtra(HANDLED, true);
        }
        return true;
    }

    /** Hands a QQ reply to the listener as onComplete, unless onActivityResultData already did. */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        if (data == null || listener == null || data.getBooleanExtra(HANDLED, false)) {
            return false;
        }
        listener.onComplete(extras(data));
        data.putExtra(HANDLED, true);
        return true;
    }

    private static Bundle extras(Intent data) {
        Bundle extras = data == null ? null : data.getExtras();
        return extras == null ? new Bundle() : extras;
    }
}
