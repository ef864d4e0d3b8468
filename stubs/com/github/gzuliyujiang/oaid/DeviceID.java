package com.github.gzuliyujiang.oaid;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for Android_CN_OAID's DeviceID (com.github.gzuliyujiang.oaid), which no registry serves:
 * the device's OAID service, answering synchronously a name-based UUID of the device's ANDROID_ID;
 * supported only where the device has an ANDROID_ID.
 */
public final class DeviceID {

    private DeviceID() {
    }

    public static boolean supportedOAID(Context context) {
        return androidId(context) != null;
    }

    public static void getOAID(Context context, IGetter getter) {
        String androidId = androidId(context);
        if (androidId == null) {
            getter.onOAIDGetError(new IllegalStateException("OAID not supported: the device has no ANDROID_ID"));
        } else {
            getter.onOAIDGetComplete(UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString());
        }
    }

    private static String androidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? null : id;
    }
}
