/*
 * Exercises the JavaScript bridge on MainActivity's DWebView by calling its methods directly with
 * JSON argument strings, as a page would. It checks the string answers, started intents, toasts,
 * dialogs, files and the server's task reports. The helpers reduce Robolectric's shadows to short
 * values: started names the next started screen or action, toast flushes the main looper before
 * reading, install registers a package whose one activity answers MAIN and VIEW, and reports
 * filters the server's reports by package. des mirrors the bridge's DES scheme, so tests can
 * decrypt the device info and build encrypted share links. The skEnv test calls that JavaScript
 * interface object by reflection instead of through call.
 */
package com.belnelia.xbzsa.util.js;

import static com.belnelia.xbzsa.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.callInstanceMethod;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.belnelia.xbzsa.R;
import com.belnelia.xbzsa.TestSupport;
import com.belnelia.xbzsa.application.AppApplication;
import com.belnelia.xbzsa.ui.activity.HaveBackWebActivity;
import com.belnelia.xbzsa.ui.activity.MainActivity;
import com.belnelia.xbzsa.ui.activity.login.LoginActivity;
import com.belnelia.xbzsa.ui.dialog.ActionSheetDialog;
import com.belnelia.xbzsa.util.http.HttpInteraUtil;
import com.belnelia.xbzsa.util.manager.LoginManager;
import com.belnelia.xbzsa.util.manager.UserManager;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.sydarex.trusteeshiplib.BitmapUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import standin.StandInServer;
import standin.TaskRoutes;
import wendu.dsbridge.DWebView;

@RunWith(RobolectricTestRunner.class)
public class JSBridgeTest {
    private StandInServer server;
    private Application app;
    private MainActivity activity;

    @Before
    public void setUp() {
        server = TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        // Each test gets a freshly launched MainActivity, which owns the webView every call goes
        // through.
        activity = TestSupport.launchMain();
    }

    /** What the page does: window._dsbridge.call(method, JSON.stringify(arg)). */
    private String call(String method, String argJson) {
        return activity.webView.call(method, argJson);
    }

    private String started() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName()
                : intent.getAction() + " " + intent.getDataString();
    }

    private static String toast() {
        // Bridge calls may post their toasts to the main looper, so it is idled before the latest
        // toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The protocol's DES: DES/CBC/PKCS5Padding, key and IV "YOUR_KEY". */
    private static byte[] des(int mode, byte[] data) throws Exception {
        // The same key bytes serve as DES key and CBC IV; mode chooses encrypt or decrypt, so one
        // helper both reads the bridge's output and builds its input.
        byte[] key = "YOUR_KEY".getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "DES"), new IvParameterSpec(key));
        return cipher.doFinal(data);
    }

    /** Installs an app whose one activity is its launcher and takes ACTION_VIEW (as QQ's share screen). */
    private void install(String pkg) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // A bare PackageInfo is enough for package lookups to find pkg; the activity named Main
        // then gets one filter for both launcher lookups and VIEW intents, so appopen resolves to
        // it.
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, "Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addAction(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(main, filter);
    }

    private List<TaskRoutes.Report> reports(String pkg) {
        return TaskRoutes.reports(server).stream().filter(r -> r.pkg.equals(pkg)).collect(Collectors.toList());
    }

    @Test
    public void callbackDomainAndDeviceInfoAnswerThePage() throws Exception {
        // The domain reported to the page must equal the server's url.
        assertEquals(server.url(), JSONObject.parseObject(call("callbackDomain", "{}")).getString("domain"));
        JSONObject reply = JSONObject.parseObject(call("deviceInfoWithEncode", "{}"));
        assertEquals("1.0", reply.getString("appVersion"));
        assertEquals("official", reply.getString("channel"));
        // encode holds the Base64 text, without line breaks, of the DES-encrypted JSON device
        // description; decrypting it here checks the fields the bridge put inside.
        byte[] plain = des(Cipher.DECRYPT_MODE, Base64.decode(reply.getString("encode"), Base64.NO_WRAP));
        JSONObject device = JSONObject.parseObject(new String(plain, StandardCharsets.UTF_8));
        assertEquals(app.getPackageName(), device.getString("packageName"));
        assertEquals(TestSupport.ANDROID_ID, device.getString("androidId"));
        assertFalse(device.getString("oaid").isEmpty());
    }

    @Test
    public void loginCallsChangeTheUser() {
        String guest = UserManager.getUserInfo(app);
        // Counting broadcasts first lets the assert read exactly the one loginSuccess sent, not
        // any earlier ones.
        int broadcasts = shadowOf(app).getBroadcastIntents().size();
        call("loginSuccess", "{}");
        assertEquals("login_state_change", shadowOf(app).getBroadcastIntents().get(broadcasts).getAction());
        call("logOut", "{}");
        // logOut replaces the stored user with a different one, so the poll waits until a user
        // exists whose info differs from the guest captured at the start.
        waitUntil(() -> UserManager.checkUserIsExist(app) && !guest.equals(UserManager.getUserInfo(app)));

        // wxLogin answers "0" here; clickLogin then opens the code-login form.
        assertEquals("0", call("wxLogin", "{}"));
        call("clickLogin", "{}");
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("login_code", login.getStringExtra("type"));
        call("closeLogin", "{}");
        // closeLogin finishes the host activity itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadOfAnApkDownloadsAndInstalls() throws Exception {
        // FileDownloader's service, bound in-process as the host would
        Intent service = new Intent(app, FileDownloadService.SeparateProcessService.class);
        // Handing back the service's own binder makes FileDownloader's bind succeed inside the
        // test process, so the download actually runs.
        shadowOf(app).setComponentNameAndServiceForBindService(service.getComponent(), Robolectric
                .buildService(FileDownloadService.SeparateProcessService.class, service).create().get().onBind(service));

        call("download", "{\"url\":\"" + server.url() + "/files/t1/app.apk\"}");
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // FileDownloader posts with a delay
            return shadowOf(activity).peekNextStartedActivityForResult() != null;
        });
        IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        // Without permission to install packages the bridge first asks for it: request code 1001
        // with the manage-unknown-sources settings action for this package.
        assertEquals(1001, ask.requestCode);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES + " package:" + app.getPackageName(),
                ask.intent.getAction() + " " + ask.intent.getDataString());

        // Granting the permission before returning RESULT_OK lets the result handler go on to
        // start the installer.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, null);
        Intent installer = shadowOf(activity).getNextStartedActivity();
        // The installer gets a content uri under the app's FileProvider authority, typed as an
        // apk.
        assertEquals("com.belnelia.xbzsa.fileprovider application/vnd.android.package-archive",
                installer.getData().getAuthority() + " " + installer.getType());
        // The download landed as filesDir/app.apk, and its bytes are the body the server serves
        // for that path.
        byte[] apk = Files.readAllBytes(new File(activity.getFilesDir(), "app.apk").toPath());
        assertEquals("stand-in apk of /files/t1/app.apk", new String(apk, StandardCharsets.UTF_8));

        // A page url is not downloaded; download opens it with ACTION_VIEW instead.
        call("download", "{\"url\":\"https://www.example/page\"}");
        assertEquals(Intent.ACTION_VIEW + " https://www.example/page", started());
    }

    @Test
    public void appstateAndAppopenFollowTheInstalledApps() throws Exception {
        // appstate answers "0" for a package that is not installed, "1" once installed, and "3"
        // when a running process has the package's name.
        assertEquals("0", call("appstate", "{\"package\":\"com.game.absent\"}"));
        call("appopen", "{\"package\":\"com.game.absent\"}");
        assertEquals("你未安装该APP", toast());

        install("com.game.one");
        assertEquals("1", call("appstate", "{\"package\":\"com.game.one\"}"));
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo("com.game.one", 99, new String[]{"com.game.one"})));
        assertEquals("3", call("appstate", "{\"package\":\"com.game.one\"}"));
        call("appopen", "{\"package\":\"com.game.one\"}");
        assertEquals("Main", started());
    }

    @Test
    public void weChatCallsAnswerZeroWithoutWeChat() {
        // Both calls answer "0" here, and openWx starts nothing.
        assertEquals("0", call("openWxScan", "{}"));
        assertEquals("0", call("openwxmini", "{\"url\":\"pages%2Findex\"}"));
        call("openWx", "{}");
        assertNull(started());
    }

    @Test
    public void synctaskReportsAndBeatsWithTheServersActions() throws Exception {
        install("com.game.task");
        // The server queues two actions for the package; synctask's reply hands them to
        // HttpInteraUtil's nextActions list.
        TaskRoutes.queueActions(server, "com.game.task", "open", "play");
        call("synctask", "{\"package\":\"com.game.task\"}");
        HttpInteraUtil util = LoginManager.getInstance().httpInteraUtil;
        waitUntil(() -> util.nextActions.equals(Arrays.asList("open", "play")));
        // The first report for the package carries state "1".
        assertEquals("1", reports("com.game.task").get(0).state);

        // Moving the clock 30 seconds runs the next beat, which reports the first queued action,
        // "open", and removes it from nextActions, leaving only "play".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitUntil(() -> reports("com.game.task").size() == 2);
        assertEquals("open", reports("com.game.task").get(1).action);
        assertEquals(Collections.singletonList("play"), util.nextActions);
    }

    @Test
    public void anInstalledAppIsReportedAndThePageToldOfIt() throws Exception {
        install("com.game.new");
        // The package-added broadcast carries a package: uri; the app reports the install to the
        // server and tells the page.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.game.new")));
        waitUntil(() -> reports("com.game.new").size() == 1);
        assertEquals("1", reports("com.game.new").get(0).state);
        WebView page = (WebView) activity.webView.getView();
        // The page is told through evaluateJavascript; String.valueOf tolerates null until the
        // receiveCallback script arrives, and that script's JSON must hold code "1".
        waitUntil(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("receiveCallback"));
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("\"code\":\"1\""));
    }

    private String share(String fields) throws Exception {
        // Fields are "::"-separated; the encrypted bytes are Base64-encoded as the query of an
        // openshare url, and that url is sent as the param value.
        byte[] text = des(Cipher.ENCRYPT_MODE, fields.getBytes(StandardCharsets.UTF_8));
        return "{\"param\":\"https://www.example/openshare?" + Base64.encodeToString(text, Base64.NO_WRAP) + "\"}";
    }

    @Test
    public void openshareSendsALinkToWeChat() throws Exception {
        List<Object> sent = new ArrayList<>();
        // Replaces the WeChat API with a proxy that records each sendReq argument and answers
        // true; every other boolean method answers false and the rest null.
        AppApplication.mWxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class},
                (proxy, method, args) -> method.getName().equals("sendReq") ? (Object) sent.add(args[0])
                        : method.getReturnType() == boolean.class ? false : null);
        // With 3 as the fifth field the link goes to WeChat, using the second field as title and
        // the fourth as the web page url.
        call("openshare", share("s::标题::描述::https://www.example/a::3"));
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals("标题", req.message.title);
        assertEquals("https://www.example/a", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
    }

    @Test
    public void openshareSendsToQQAndItsResultReachesTheListener() throws Exception {
        call("openshare", share("s::t::d::https://www.example/a::4"));
        // Before QQ is installed, the share only toasts.
        assertEquals("手机未安装qq", toast());

        install("com.tencent.mobileqq");
        // Once QQ's package is installed, the share starts an activity for result with request
        // code 10103, and the seventh field becomes its imageUrl string extra.
        call("openshare", share("s::t::d::https://www.example/a::4::x::https://www.example/i.png"));
        IntentForResult qq = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10103, qq.requestCode);
        assertEquals("https://www.example/i.png", qq.intent.getStringExtra("imageUrl"));
        // Returning RESULT_OK with an empty intent reaches the share listener, which toasts its
        // result.
        shadowOf(activity).receiveResult(qq.intent, Activity.RESULT_OK, new Intent());
        assertEquals("分享成功", toast());

        call("openshare", share("s::t::d::https://www.example/a::5"));
        qq = shadowOf(activity).getNextStartedActivityForResult();
        // With 5 and no image field, imageUrl is sent as a one-element string list holding an
        // empty string.
        assertEquals(Collections.singletonList(""), qq.intent.getStringArrayListExtra("imageUrl"));
    }

    @Test
    public void pageCallsOpenScreens() {
        // These calls take a bare JSON string as their argument; they open NobackwebActivity, an
        // outside ACTION_VIEW and the trusteeship library's WebActivity respectively.
        call("openUrl", "\"https://www.example/noback\"");
        assertEquals("com.belnelia.xbzsa.ui.activity.NobackwebActivity", started());
        call("openBrowser", "\"https://www.example/out\"");
        assertEquals(Intent.ACTION_VIEW + " https://www.example/out", started());
        call("openWZZH", "\"https://www.example/wzzh\"");
        assertEquals("com.sydarex.trusteeshiplib.WebActivity", started());

        call("openUrlHaveBack", "\"https://www.example/back\"");
        Intent back = shadowOf(activity).getNextStartedActivity();
        // HaveBackWebActivity loads its url into the DWebView's inner WebView, and its back view
        // finishes the screen.
        HaveBackWebActivity page = Robolectric.buildActivity(HaveBackWebActivity.class, back).setup().get();
        WebView web = (WebView) page.<DWebView>findViewById(R.id.webView).getView();
        assertEquals("https://www.example/back", shadowOf(web).getLastLoadedUrl());
        page.findViewById(R.id.have_back_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void saveQrImgShowsTheSheetWhoseRowSavesTheImage() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x4 PNG wrapped as a data URL, passed as a JSON string, gives the bridge a real image
        // to decode and save.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String data = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        call("saveQrImg", JSONObject.toJSONString(data));

        ActionSheetDialog sheet = (ActionSheetDialog) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        ((ViewGroup) sheet.findViewById(R.id.action_sheet_items)).getChildAt(0).performClick();
        assertEquals("保存成功", toast());
        assertFalse(sheet.isShowing());
        // Exactly one non-empty .jpeg must now be in BitmapUtil's save folder.
        File[] saved = new File(BitmapUtil.getBitmapSavePath()).listFiles((dir, name) -> name.endsWith(".jpeg"));
        assertTrue(saved.length == 1 && saved[0].length() > 0);

        // a folder that can't be written to: the sheet says the save failed
        File camera = new File(BitmapUtil.getBitmapSavePath());
        // Deleting the image empties the folder so it can be removed, and a plain file created at
        // its path makes the next save fail.
        saved[0].delete();
        camera.delete();
        assertTrue(camera.createNewFile());
        call("saveQrImg", JSONObject.toJSONString(data));
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_items)).getChildAt(0).performClick();
        assertEquals("保存失败", toast());
        // Removes the blocking file once the failure is checked.
        camera.delete();
    }

    @Test
    public void skEnvTellsWhetherAVideoAdIsReady() {
        // skEnv is added with addJavascriptInterface, so the shadow returns that object and its
        // methods are called by reflection with their String parameter.
        Object skEnv = shadowOf((WebView) activity.webView.getView()).getJavascriptInterface("skEnv");
        // The answer is two flags joined by "#": loading a reward video turns the first to "1" and
        // showing it turns it back to "0".
        assertEquals("0#0", callInstanceMethod(skEnv, "videoAdsIsReadyOrNot"));
        callInstanceMethod(skEnv, "loadCSJRewardVideo", ClassParameter.from(String.class, "reward"));
        assertEquals("1#0", callInstanceMethod(skEnv, "videoAdsIsReadyOrNot"));
        callInstanceMethod(skEnv, "showCSJRewardVideo", ClassParameter.from(String.class, "reward"));
        assertEquals("0#0", callInstanceMethod(skEnv, "videoAdsIsReadyOrNot"));
    }
}
