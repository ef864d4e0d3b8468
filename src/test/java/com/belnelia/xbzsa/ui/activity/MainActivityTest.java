package com.belnelia.xbzsa.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import com.belnelia.xbzsa.R;
import com.belnelia.xbzsa.TestSupport;
import com.belnelia.xbzsa.constants.AppApi;
import com.belnelia.xbzsa.util.manager.LoginManager;
import com.belnelia.xbzsa.util.manager.UserManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebViewClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;
import wendu.dsbridge.DWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private String[] hosts;

    @Before
    public void setUp() {
        server = TestSupport.server();
        hosts = new String[]{AppApi.HOST, AppApi.AHOST, AppApi.Cookie_domain};
    }

    @After
    public void restore() {
        TestSupport.server();
        AppApi.HOST = hosts[0];
        AppApi.AHOST = hosts[1];
        AppApi.Cookie_domain = hosts[2];
    }

    /** Launches without resetting AppApi.CONFIG_URL, keeping the controller. */
    private static ActivityController<MainActivity> launch() {
        TestSupport.grantPermissions();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitUntil(() -> controller.get().webView != null);
        return controller;
    }

    private static android.webkit.WebView inner(DWebView webView) {
        return (android.webkit.WebView) webView.getView();
    }

    /** Gives the web view a history of these pages, as visiting them does. */
    private static void visit(DWebView webView, String... urls) {
        for (String url : urls) {
            shadowOf(inner(webView)).pushEntryToHistory(url);
        }
    }

    @Test
    public void firstLaunchMakesGuestAndLoadsPageWithItsCookie() {
        AppApi.AHOST = "http://stale.example";
        MainActivity activity = TestSupport.launchMain();

        String od = UserManager.getUserInfo(app);
        assertTrue(server.sessions.containsKey(od));
        assertEquals(server.url(), AppApi.AHOST);
        assertEquals(server.url() + "/orochi/FKNav", activity.webView.getUrl());
        String cookie = android.webkit.CookieManager.getInstance().getCookie(server.url() + "/orochi/FKNav");
        assertTrue(cookie, cookie.contains("OD=" + od));
    }

    @Test
    public void storedUserSkipsNewUser() {
        String session = server.newSession(new StandInServer.User());
        UserManager.saveUserInfo(app, session);

        MainActivity activity = TestSupport.launchMain();

        assertEquals(session, UserManager.getUserInfo(app));
        assertEquals(server.url() + "/orochi/FKNav", activity.webView.getUrl());
    }

    @Test
    public void unusableOrMissingConfigKeepsHosts() {
        String[] configs = {server.url() + "/belnelia/api/profile/getUserInfoBalance?t=%s",
                "http://localhost:1/xpt/domain/%s/config"};
        for (String config : configs) {
            AppApi.CONFIG_URL = config;
            AppApi.HOST = server.url();
            AppApi.AHOST = server.url() + "/kept";
            MainActivity activity = launch().get();
            assertEquals(config, server.url() + "/kept/orochi/FKNav", activity.webView.getUrl());
        }
    }

    @Test
    public void userInfoStoresIsLoginFromHasLogin() {
        StandInServer.User user = new StandInServer.User();
        user.phone = "13900000001";
        UserManager.saveUserInfo(app, server.newSession(user));
        TestSupport.launchMain();
        TestSupport.waitUntil(() -> UserManager.checkUserIsLogin(app));

        UserManager.saveUserInfo(app, server.newSession(new StandInServer.User()));
        TestSupport.launchMain();
        TestSupport.waitUntil(() -> !UserManager.checkUserIsLogin(app));
    }

    @Test
    public void loadErrorViewShowsAndItsButtonsGoBackReloadAndFinish() {
        MainActivity activity = TestSupport.launchMain();
        View errorView = activity.findViewById(R.id.loadErrView);
        String first = activity.webView.getUrl();
        visit(activity.webView, first, server.url() + "/orochi/next");
        WebViewClient client = activity.webView.getWebViewClient();

        client.onReceivedError(activity.webView, -2, "net::ERR", server.url() + "/orochi/next");
        assertEquals(View.VISIBLE, errorView.getVisibility());
        errorView.findViewById(R.id.load_error_refresh).performClick();
        assertEquals(1, shadowOf(inner(activity.webView)).getReloadInvocations());
        errorView.findViewById(R.id.load_error_back).performClick();
        assertEquals(1, shadowOf(inner(activity.webView)).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        errorView.findViewById(R.id.load_error_back).performClick();
        assertTrue(activity.isFinishing());

        client.onPageStarted(activity.webView, first, null);
        assertEquals(View.GONE, errorView.getVisibility());
    }

    @Test
    public void backKeyGoesBackThenFinishes() {
        MainActivity activity = TestSupport.launchMain();
        visit(activity.webView, activity.webView.getUrl(), server.url() + "/orochi/next");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(inner(activity.webView)).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginBroadcastAndResumeRunPageReloadHandlers() {
        ActivityController<MainActivity> controller = launch();
        android.webkit.WebView page = inner(controller.get().webView);

        app.sendBroadcast(new Intent("login_state_change"));
        TestSupport.waitUntil(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("window._dsf[\"setReload\"]()"));
        controller.pause().resume();
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("window._dsf[\"reload\"]()"));
    }

    @Test
    public void onlyCookieDomainUrlsStayInWebView() {
        MainActivity activity = TestSupport.launchMain();
        AppApi.Cookie_domain = ".Agreement.example";
        WebViewClient client = activity.webView.getWebViewClient();
        ShadowActivity shadow = shadowOf(activity);
        while (shadow.getNextStartedActivity() != null) ;

        assertFalse(client.shouldOverrideUrlLoading(activity.webView, "http://static.agreement.example/sk/page.html"));
        assertNull(shadow.getNextStartedActivity());
        for (String url : new String[]{"http://static.agreement.example/sk/agreement.html", "https://myagreement.example/a"}) {
            assertTrue(client.shouldOverrideUrlLoading(activity.webView, url));
            Intent view = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.parse(url), view.getData());
        }
    }

    @Test
    public void fileChooserStartsImageChooserAndHandsBackUriOrNull() {
        MainActivity activity = TestSupport.launchMain();
        WebChromeClient chrome = activity.webView.getWebChromeClient();
        ShadowActivity shadow = shadowOf(activity);
        Uri image = Uri.parse("content://media/external/images/media/7");

        AtomicReference<Uri[]> chosen = new AtomicReference<>();
        assertTrue(chrome.onShowFileChooser(activity.webView, chosen::set, null));
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(1002, request.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, request.intent.getAction());
        Intent target = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", target.getType());
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(image));
        assertArrayEquals(new Uri[]{image}, chosen.get());

        AtomicReference<Uri> single = new AtomicReference<>(image);
        chrome.openFileChooser(single::set, "image/*", "");
        request = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertNull(single.get());
    }

    @Test
    public void fontScaleStaysOne() {
        RuntimeEnvironment.setFontScale(1.5f);
        MainActivity activity = TestSupport.launchMain();
        assertEquals(1f, activity.getResources().getConfiguration().fontScale, 0f);
    }

    @Test
    public void openUrlOpensNobackwebActivityLoadingIt() {
        MainActivity activity = TestSupport.launchMain();
        String url = server.url() + "/orochi/FKNav?tab=2";
        activity.openUrl(url);

        Intent next = shadowOf(activity).getNextStartedActivity();
        NobackwebActivity noback = Robolectric.buildActivity(NobackwebActivity.class, next).setup().get();
        DWebView webView = noback.findViewById(R.id.webView);
        assertEquals(url, shadowOf(inner(webView)).getLastLoadedUrl());
    }

    @Test
    public void settingsResultResumesLoginFlowOrAsksAgain() {
        // Permissions not granted: the flow waits at the permission request.
        AppApi.AHOST = "http://stale.example";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitUntil(() -> server.url().equals(AppApi.AHOST));

        LoginManager.getInstance().androidId = "before";
        activity.onActivityResult(1000, Activity.RESULT_CANCELED, null);
        assertNotEquals("before", LoginManager.getInstance().androidId);
        assertNull(activity.webView);

        activity.onActivityResult(1000, Activity.RESULT_OK, null);
        TestSupport.waitUntil(() -> activity.webView != null);
    }
}
