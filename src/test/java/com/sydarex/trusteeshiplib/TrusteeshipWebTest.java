/*
 * Robolectric tests of the trusteeship web page: setUp launches the main activity and builds the
 * test server's /trusteeship/index URL, and openWeb opens a WebActivity the way the main page's
 * openWZZH bridge call does. Each test then drives the page's bridge calls through
 * web.getWebView().call, such as getAppSign, jumpTo, refresh, login, logout and downloadApk. It
 * checks their effects on the TrusteeshipManager singleton's token, started activities, toasts,
 * popup windows and saved files. Work that finishes later is awaited with TestSupport.waitUntil.
 */
package com.sydarex.trusteeshiplib;

import static com.belnelia.xbzsa.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnelia.xbzsa.TestSupport;
import com.belnelia.xbzsa.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;
import standin.TrusteeshipRoutes;

@RunWith(RobolectricTestRunner.class)
public class TrusteeshipWebTest {
    /**
     * Test server from TestSupport; its url() is the base for the index page and for the
     * downloaded file.
     */
    private StandInServer server;
    private MainActivity main;
    private String indexUrl;

    /**
     * The TrusteeshipManager singleton, whose token every test in this class shares, so the tests
     * that check the token set it first.
     */
    private static TrusteeshipManager manager() {
        return TrusteeshipManager.Companion.getInstance();
    }

    @Before
    public void setUp() {
        // Launched again before each test; openWeb calls its bridge web view, and its shadow
        // records the WebActivity intent.
        main = TestSupport.launchMain();
        server = TestSupport.server();
        indexUrl = server.url() + "/trusteeship/index";
    }

    /** What the main page does: openWZZH(indexUrl); then the started WebActivity. */
    private WebActivity openWeb() {
        // The argument is passed as JSON text, so a URL string carries its own quotes; calls
        // without an argument pass "null".
        main.webView.call("openWZZH", "\"" + indexUrl + "\"");
        // Robolectric records started activities instead of launching them, so the test builds
        // WebActivity itself from the recorded intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    private static android.webkit.WebView inner(WebActivity web) {
        // getView() exposes the Android WebView behind the page's web view; the cast lets
        // Robolectric's ShadowWebView read its loaded URL, evaluated JavaScript, hit test result
        // and long-click listener.
        return (android.webkit.WebView) web.getWebView().getView();
    }

    /** The status of the page's last refreshResponse. */
    private static String refreshStatus(WebActivity web) {
        // Only the last evaluated script is read, so this sees the newest reply; with no script
        // the empty string is matched and null comes back.
        String js = shadowOf(inner(web)).getLastEvaluatedJavascript();
        // The pattern finds the number after status\": that follows refreshResponse, where the
        // JSON quotes appear escaped in the script; a script holding
        // refreshResponse(...status\":500...) gives "500".
        Matcher m = Pattern.compile("refreshResponse.*status\\\\\":(-?\\d+)").matcher(js == null ? "" : js);
        return m.find() ? m.group(1) : null;
    }

    @Test
    public void openWZZHOpensThePageAndItsTkCookieBecomesTheToken() throws Exception {
        WebActivity web = openWeb();
        // The URL handed to openWZZH must reach the inner WebView unchanged.
        assertEquals(indexUrl, shadowOf(inner(web)).getLastLoadedUrl());

        // the web view's part: the page's Set-Cookie lands in the cookie store, then the page finishes
        HttpURLConnection page = (HttpURLConnection) new URL(indexUrl).openConnection();
        // ShadowWebView loads nothing, so the test fetches the page itself to get the header the
        // page would set.
        String setCookie = page.getHeaderField("Set-Cookie");
        page.getInputStream().close();
        com.tencent.smtt.sdk.CookieManager.getInstance().setCookie(indexUrl, setCookie);
        // Cleared first, so the assertion below can only pass if onPageFinished took the token
        // from the TK cookie.
        manager().setToken("");
        web.getWebView().getWebViewClient().onPageFinished(web.getWebView(), indexUrl);
        // The expected token is what lies between TK= and the first semicolon, e.g. "TK=abc;
        // Path=/" gives "abc".
        assertEquals(setCookie.replaceAll("^TK=([^;]*).*", "$1"), manager().getToken());

        ResponseBean<?>[] reply = new ResponseBean<?>[1];
        // getConfig's reply is kept in a one-slot array because the lambda cannot assign a local;
        // code "200" shows the call with the new token went through.
        new TrusteeshipRepo().getConfig().subscribe(r -> reply[0] = r, Throwable::printStackTrace);
        waitUntil(() -> reply[0] != null);
        assertEquals("200", reply[0].getCode());
    }

    @Test
    public void pageFinishedWithNoCookieKeepsTheTokenAndReadsAPaddedTk() {
        WebActivity web = openWeb();
        // With no TK cookie found, onPageFinished must leave the token set below as it is.
        android.webkit.CookieManager.getInstance().removeAllCookies(null);
        manager().setToken("kept");
        web.getWebView().getWebViewClient().onPageFinished(web.getWebView(), indexUrl);
        assertEquals("kept", manager().getToken());

        // A value ending in = padding must come through whole, not cut at an = sign.
        com.tencent.smtt.sdk.CookieManager.getInstance().setCookie(indexUrl, "TK=dG9rZW4=");
        web.getWebView().getWebViewClient().onPageFinished(web.getWebView(), indexUrl);
        assertEquals("dG9rZW4=", manager().getToken());
    }

    @Test
    public void indexRefusesAnEmptyOrNonHttpUrl() {
        // Both an empty URL and a non-http scheme throw, and neither starts an activity.
        assertThrows(RuntimeException.class, () -> manager().index(main, ""));
        assertThrows(RuntimeException.class, () -> manager().index(main, "qugame:///x"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void pageCallsCloseSignAndLaunchWx() {
        WebActivity web = openWeb();
        assertEquals("QGame_2f", web.getWebView().call("getAppSign", "null"));
        // launchWX must record no started activity here.
        web.getWebView().call("launchWX", "null");
        assertNull(shadowOf(web).getNextStartedActivity());
        web.getWebView().call("jumpTo", "\"qugame:///other\"");
        assertFalse(web.isFinishing());
        web.getWebView().call("jumpTo", "\"qugame:///close\"");
        assertTrue(web.isFinishing());
    }

    @Test
    public void refreshAnswersOnlineMissingAndFailedRequests() {
        WebActivity web = openWeb();
        // A token the server issued, with one account on RefreshAccountManager.CHANNEL_TYPE and
        // one on channel 9.
        String token = TrusteeshipRoutes.issueToken(server);
        manager().setToken(token);
        TrusteeshipRoutes.addAccount(server, token, "q-online", RefreshAccountManager.CHANNEL_TYPE, true, false);
        TrusteeshipRoutes.addAccount(server, token, "q-other-channel", 9, false, false);

        // Each wait reads the latest script, so each step waits for its own status: 1 for the
        // account on the refresh channel, -1 for the account on another channel, and 500 once the
        // token is one the server never issued.
        web.getWebView().call("refresh", "\"q-online\"");
        waitUntil(() -> "1".equals(refreshStatus(web)));
        web.getWebView().call("refresh", "\"q-other-channel\"");
        waitUntil(() -> "-1".equals(refreshStatus(web)));
        manager().setToken("expired");
        web.getWebView().call("refresh", "\"q-online\"");
        waitUntil(() -> "500".equals(refreshStatus(web)));
    }

    @Test
    public void loginAndLogoutReachTheGameSignIn() {
        WebActivity web = openWeb();
        web.getWebView().call("login", "\"q-1\"");
        // Idles the main looper so work the login call posted there, such as the toast checked
        // below, has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("q-1", SMobaLoginUtil.getInstance().getLoginAccount());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("q-1"));
        web.getWebView().call("logout", "\"q-1\"");
        // logout clears the login account without the looper being idled.
        assertNull(SMobaLoginUtil.getInstance().getLoginAccount());
    }

    @Test
    public void downloadApkShowsProgressAndDeletesAFileThatIsNotTheGame() {
        WebActivity web = openWeb();
        // The server's /files/game/app.apk is not the game, so after the download the file must be
        // deleted.
        web.getWebView().call("downloadApk", "\"" + server.url() + "/files/game/app.apk\"");

        PopupWindow[] window = new PopupWindow[1];
        // The download counts as done when the latest popup exists and has been dismissed; the
        // assignment inside the condition keeps that window for the checks below.
        waitUntil(() -> (window[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null
                && !window[0].isShowing());
        TextView percent = window[0].getContentView().findViewById(R.id.tvProgress);
        assertEquals("100%", percent.getText().toString());
        // Only .apk names are counted, so other files in the activity's files directory do not
        // affect the check.
        File[] left = web.getFilesDir().listFiles((dir, name) -> name.endsWith(".apk"));
        assertEquals(0, left.length);
    }

    @Test
    public void failedDownloadsCloseTheProgressAndLeaveNoFile() throws Exception {
        WebActivity web = openWeb();
        // Port 0 lets the system pick a free port for a server that cuts its reply short.
        try (ServerSocket cut = new ServerSocket(0)) {
            // answers with 2 of the 100000 bytes it announces, then closes
            new Thread(() -> {
                try (Socket socket = cut.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    String line;
                    // Reads request lines up to the blank line that ends the headers before
                    // answering.
                    while ((line = in.readLine()) != null && !line.isEmpty()) {
                    }
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\nPK".getBytes());
                } catch (IOException ignored) {
                }
            }).start();
            PopupWindow[] window = new PopupWindow[2];
            // Two failures: nothing is expected to listen on localhost port 1, so that connection
            // fails, and the second URL reaches the short-reply server.
            for (String url : new String[]{"http://localhost:1/app.apk", "http://localhost:" + cut.getLocalPort() + "/app.apk"}) {
                web.getWebView().call("downloadApk", "\"" + url + "\"");
                // Each download must show a new popup, so the wait compares against the window
                // seen after the previous download and also needs it closed.
                PopupWindow before = window[1];
                waitUntil(() -> (window[1] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != before
                        && !window[1].isShowing());
            }
        }
        // Neither failed download may leave a partial .apk behind.
        File[] left = web.getFilesDir().listFiles((dir, name) -> name.endsWith(".apk"));
        assertEquals(0, left.length);
    }

    @Test
    public void anUnattachedViewIsDrawnAtTheSizeItsContentAsks() {
        // Inflated with no parent, the view has no layout size, so unbindview2bitmap has to
        // measure it itself and still give a non-empty bitmap.
        View view = LayoutInflater.from(main).inflate(R.layout.pop_comfirm_layout, null);
        Bitmap bitmap = BitmapUtil.unbindview2bitmap(view);
        assertTrue(bitmap.getWidth() > 0 && bitmap.getHeight() > 0);
    }

    @Test
    public void longPressOnAnImageSavesIt() {
        WebActivity web = openWeb();
        // a 1x1 PNG
        String png = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
        // Makes the long-pressed point an image whose URL is this data URL.
        shadowOf(inner(web)).setHitTestResult(ShadowWebView.createHitTestResult(
                android.webkit.WebView.HitTestResult.IMAGE_TYPE, png));
        File dir = new File(BitmapUtil.getBitmapSavePath());
        // the system web view's long press (its provider is inert under Robolectric) reaches the listener
        shadowOf(inner(web)).getOnLongClickListener().onLongClick(inner(web));
        // The save may finish after the listener returns, so the test polls the directory.
        waitUntil(() -> dir.listFiles() != null && dir.listFiles().length > 0);
        // The saved file ends in .jpeg even though the source image is a PNG.
        assertTrue(dir.listFiles()[0].getName().endsWith(".jpeg"));
    }
}
