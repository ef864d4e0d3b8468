/*
 * Holds a lazily created singleton whose shareListener is the callback that ShareUtil passes to QQ
 * sharing. On success that listener posts a toast to the main looper, on error it shows a toast
 * directly, and on cancel it does nothing beyond the empty base handler.
 */
package com.belnelia.xbzsa.util.share;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.belnelia.xbzsa.util.UIUtils;
import com.belnelia.xbzsa.util.manager.LoginManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class ShareManager {
    private static ShareManager mSingleton;

    private ShareManager() {
    }

    /**
     * Double-checked lazy creation. The lock is LoginManager's class object, the same one
     * LoginManager.getInstance locks on.
     */
    public static ShareManager getInstance() {
        if (mSingleton == null) {
            synchronized (LoginManager.class) {
                if (mSingleton == null) {
                    mSingleton = new ShareManager();
                }
            }
        }
        return mSingleton;
    }

    public void registerWeibo(Activity act) {

    }

    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
        }

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onCancel() {
        }
    }

    public IUiListener shareListener = new BaseUiListener() {
        @Override
        public void onComplete(Object response) {
            super.onComplete(response);
            // Posting to the main looper puts the success toast on the UI thread, whatever thread
            // the SDK calls back on.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    UIUtils.showToast("分享成功");
                }
            });
        }

        @Override
        public void onError(UiError e) {
            super.onError(e);
            // Unlike onComplete, this toast runs on the thread that delivers the error.
            UIUtils.showToast("分享失败");
        }

        @Override
        public void onCancel() {
            super.onCancel();
        }
    };


}
