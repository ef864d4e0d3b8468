/*
 * Persists the login token in shared preferences through SpUtils and answers login checks from it.
 * saveUserInfo and getUserInfo share the "user_info" key, and checkUserIsExist treats any
 * non-empty stored token as a logged-in user. checkUserIsLogin reads a separate "is_login" flag
 * that this class never writes.
 */
package com.belnelia.xbzsa.util.manager;

import android.content.Context;
import android.text.TextUtils;

import com.belnelia.xbzsa.util.SpUtils;

public class UserManager {

    private static final String USER_INFO = "user_info";
    private static final String IS_LOGIN = "is_login";

    /**
     * 存储用户信息
     *
     * @param userInfo
     */
    public static void saveUserInfo(Context context, String userInfo) {
        // A null token is ignored and the old value is kept; an empty string is stored and then
        // reads as logged out.
        if (userInfo != null) {
            SpUtils.putString(context, USER_INFO, userInfo);
        }
    }

    /**
     * 获取用户信息
     *
     * @return
     */
    public static String getUserInfo(Context context) {
        return SpUtils.getString(context, USER_INFO, "");
    }

    //是否登录校验
    public static boolean checkUserIsExist(Context mContext) {
        return !TextUtils.isEmpty(getUserInfo(mContext));
    }

    //是否已登录
    public static boolean checkUserIsLogin(Context mContext) {
        return SpUtils.getBoolean(mContext, IS_LOGIN, false);
    }
}
