package com.belnelia.xbzsa.util;

import android.app.Activity;
import android.content.Intent;

import com.belnelia.xbzsa.ui.activity.login.LoginActivity;

/**
 * Stand-in for the carrier's one-key sign-in service (its SDK takes the phone number from the SIM
 * through the carrier and hands back a token for HttpUtil.phoneLogin). That SDK is not part of
 * this build, so it is not rebuilt: sdkInit keeps the key and leaves sdkAvailable false, and a
 * token request opens the SMS code login screen instead.
 */
public class OneKeyLoginUtil {
    private Activity activity;
    private String key;
    /** True once a carrier SDK accepted the key; with no carrier SDK here it stays false. */
    public boolean sdkAvailable = false;

    public OneKeyLoginUtil(Activity activity) {
        this.activity = activity;
    }

    public void sdkInit(String key) {
        this.key = key;
    }

    /** Without a carrier SDK there is no token to wait for: the SMS code login opens. */
    public void getLoginToken(int timeout) {
        Intent loginIntent = new Intent(activity, LoginActivity.class);
        loginIntent.putExtra("type", "login_code");
        activity.startActivity(loginIntent);
    }
}
