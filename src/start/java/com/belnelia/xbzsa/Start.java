package com.belnelia.xbzsa;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnelia.xbzsa.constants.AppApi;
import com.belnelia.xbzsa.ui.activity.MainActivity;
import com.tencent.smtt.sdk.CookieManager;

import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host would: the stand-in server, the config URL pointed at it, MainActivity
 * launched with the permissions granted; then prints what a user would see.
 * Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        MainActivity activity = TestSupport.launchMain();
        android.webkit.WebView page = (android.webkit.WebView) activity.webView.getView();
        String url = shadowOf(page).getLastLoadedUrl();
        System.out.println("config from:  " + AppApi.CONFIG_URL);
        System.out.println("page loaded:  " + url);
        try (Scanner served = new Scanner(new URL(url).openStream(), "UTF-8")) {
            System.out.println("page served:  title " + served.useDelimiter("\\A").next().replaceAll("(?s).*<title>(.*)</title>.*", "$1"));
        }
        System.out.println("OD cookie:    " + CookieManager.getInstance().getCookie(url));
        System.out.println("visible views:");
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup && !(view instanceof android.webkit.WebView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
