package com.belnelia.xbzsa;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.os.Looper;
import android.provider.Settings;



import com.belnelia.xbzsa.constants.AppApi;
import com.belnelia.xbzsa.ui.activity.MainActivity;
import com.sydarex.trusteeshiplib.HttpManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Does the host's part for the tests: the stand-in server, granted permissions, a started app. */
public final class TestSupport {
    private static StandInServer server;

    private TestSupport() {
    }

    /** Starts the stand-in server once and points the app's config URL and the library at it. */
    public static synchronized StandInServer server() {
        try {
            if (server == null) {
                server = new StandInServer().start();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        AppApi.CONFIG_URL = server.url() + "/xpt/domain/%s/config";
        HttpManager.baseUrl = server.url();
        return server;
    }

    /** Idles the main looper until the condition holds; fails after 10 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not reached in 10 s");
    }

    /** Grants what a user grants at the prompt. */
    public static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The device's ANDROID_ID, which the host sets. */
    public static final String ANDROID_ID = "5f3a9c0e12b4d678";

    /** Launches MainActivity against the stand-in server and waits until its page is loading. */
    public static MainActivity launchMain() {
        server();
        grantPermissions();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, ANDROID_ID);
        // A device answers it through Settings.System too (moved to Secure); Robolectric's doesn't.
        Settings.System.putString(resolver, Settings.Secure.ANDROID_ID, ANDROID_ID);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> activity.webView != null);
        return activity;
    }
}
