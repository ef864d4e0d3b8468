/*
 * Gathers device and app identifiers: the IMEI where the platform allows it, a random UUID
 * persisted through SpUtils, the version name, the system release, the SHA-1 of the signing
 * certificate and the CHANNEL manifest value. Lookups that can fail return an empty string instead
 * of throwing.
 */
package com.belnelia.xbzsa.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

/**
 * 设备与应用信息
 */
public class InfoUtil {

    /**
     * The key under which getUUID stores its value in SpUtils' preferences file.
     */
    private static final String UUID_KEY = "uuid";

    /**
     * IMEI；Android Q 起系统不再提供，或未授权 READ_PHONE_STATE 时返回 ""
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        // The Q check comes first, so from Android 10 on the permission is not even consulted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getImei exists from Android 8 on; older versions use getDeviceId instead.
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 首次调用时生成，之后从 SpUtils 读取同一个值
     */
    public static String getUUID(Context context) {
        String uuid = SpUtils.getString(context, UUID_KEY, "");
        // The empty default doubles as "not yet stored". A new id is generated if the app's data
        // is cleared.
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            SpUtils.putString(context, UUID_KEY, uuid);
        }
        return uuid;
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 签名证书的 SHA1，大写十六进制，以冒号分隔（与 keytool 显示的格式相同）；取不到时返回 ""
     */
    @SuppressLint("PackageManagerGetSignatures")
    public static String getSHA1Signature(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            // Only the first signer's certificate is hashed.
            Signature signature = info.signatures[0];
            byte[] digest = MessageDigest.getInstance("SHA1").digest(signature.toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                // b & 0xff treats the byte as unsigned, so a byte of -1 prints as FF rather than a
                // sign-extended value. For a 20-byte digest the result is 59 characters: 40 hex
                // digits and 19 colons.
                sb.append(String.format(Locale.US, "%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 渠道号：清单 meta-data "CHANNEL"，没有时返回 ""
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // get returns the value as whatever type the manifest value was parsed to. A
                // numeric channel such as 100 therefore comes back through toString as "100".
                Object channel = info.metaData.get("CHANNEL");
                if (channel != null) {
                    return channel.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }
}
