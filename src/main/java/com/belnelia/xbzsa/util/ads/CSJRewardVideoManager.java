package com.belnelia.xbzsa.util.ads;

import android.app.Activity;

/**
 * Stand-in for the reward-video ad service (its SDK is not rebuilt here): loading marks an ad as
 * ready, showing consumes it. No ad is fetched or shown.
 */
public class CSJRewardVideoManager {
    private static CSJRewardVideoManager mSingleton;

    public boolean mIsLoaded;

    private CSJRewardVideoManager() {
    }

    public static synchronized CSJRewardVideoManager getInstance() {
        if (mSingleton == null) {
            mSingleton = new CSJRewardVideoManager();
        }
        return mSingleton;
    }

    public void loadCSJRewardVideo(Activity activity, String tag) {
        mIsLoaded = true;
    }

    public void showRewardVideoAd(String tag) {
        mIsLoaded = false;
    }
}
