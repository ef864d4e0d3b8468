/*
 * Returns the cached OAID from AppApplication when the device is marked as supporting it.
 * Otherwise it logs the stored error code and returns an empty string.
 */
package com.belnelia.xbzsa.util.oaid;

import android.util.Log;

import com.belnelia.xbzsa.application.AppApplication;

/**
 * @Description 获取设备信息
 */
public class DevicesUtil {

    /*
     * 获取oaid
     */
    public static String getOaid() {
        String oaid = "";
        if(AppApplication.isSupportOaid()) {
            oaid = AppApplication.getOaid();
            Log.i("---", "getOaider: "+oaid);
        } else {
            int errorCode = AppApplication.getErrorCode();
            String msg = "获取失败，ErrorCode: " + errorCode;
            Log.i("---", "getOaid: "+msg);
        }
        return oaid;
    }
  

}
