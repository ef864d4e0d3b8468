/*
 * Drives LoginActivity under Robolectric against the server from TestSupport, whose url and cookie
 * domain setUp writes into AppApi before any screen is opened. Each test opens the screen with a
 * "type" extra that picks its form (code login, password login, verify phone or set password),
 * types into the bound fields and clicks. It then waits for toasts, finishing, started intents or
 * the server's records. The helpers chain together: open builds a resumed screen, enterCode asks
 * for a code and copies the one the server issued, codeLogin completes a new user's login and
 * hands back the next intent, and sessionUser looks up the server's user for the locally stored
 * user info. The WeChat test builds a SendAuth reply through the SDK's channel and feeds the
 * started intent to WXEntryActivity.
 */
package com.belnelia.xbzsa.ui.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import com.belnelia.xbzsa.R;
import com.belnelia.xbzsa.TestSupport;
import com.belnelia.xbzsa.constants.AppApi;
import com.belnelia.xbzsa.ui.activity.CommonWebActivity;
import com.belnelia.xbzsa.util.manager.UserManager;
import com.belnelia.xbzsa.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.smtt.sdk.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Random;

import standin.AppRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() {
        server = TestSupport.server();
        // AppApi's hosts are static fields read when requests are made, so they must point at the
        // server before the first activity is built in any test.
        AppApi.HOST = server.url();
        AppApi.AHOST = server.url();
        AppApi.Cookie_domain = server.cookieDomain();
        app = RuntimeEnvironment.getApplication();
    }

    private LoginActivity open(String type) {
        Intent intent = new Intent(app, LoginActivity.class).putExtra("type", type);
        // setup() takes the activity through create, start and resume, so the ButterKnife-bound
        // fields used by every test are populated when this returns.
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** Clicks, then lets the main looper re-enable ButterKnife's debounced listeners. */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String newPhone() {
        // Builds an 11-digit number from "13" and nine zero-padded random digits, so 4521 gives
        // "13000004521". A random phone makes each test most likely a first-time user on the
        // server.
        return "13" + String.format("%09d", new Random().nextInt(1_000_000_000));
    }

    private static void waitToast(String text) {
        // For toasts shown after a server reply, which arrive later than the click; toasts raised
        // inside the click are read directly instead.
        TestSupport.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Asks for a code on the screen and types the one the server issued. */
    private void enterCode(LoginActivity activity, String phone) {
        activity.loginPhone.setText(phone);
        click(activity.getCodeBtn);
        // The code exists only once the request has reached the server, so the test polls the
        // server's record for this phone before reading it.
        TestSupport.waitUntil(() -> AppRoutes.lastCode(server, phone) != null);
        activity.loginCode.setText(AppRoutes.lastCode(server, phone));
    }

    /** Logs the phone in by SMS code and returns the screen it opened after. */
    private Intent codeLogin(String phone) {
        LoginActivity activity = open("login_code");
        enterCode(activity, phone);
        click(activity.loginLogin);
        // A new user's login opens the invite screen, after the broadcast that closes this one.
        TestSupport.waitUntil(() -> activity.isFinishing() && shadowOf(activity).peekNextStartedActivity() != null);
        // peek above leaves the intent queued; this call removes it, so each started intent is
        // handed out once.
        return shadowOf(activity).getNextStartedActivity();
    }

    private StandInServer.User sessionUser() {
        // The stored user info is the key of the server's sessions map, so this returns null while
        // that key has no session.
        return server.sessions.get(UserManager.getUserInfo(app));
    }

    @Test
    public void codeLoginToastsEmptyPhoneThenEmptyCode() {
        LoginActivity activity = open("login_code");
        // Both checks run inside the click without a request, so the latest toast can be read
        // right away; the second click has a phone but no code, which moves the failure from the
        // phone check to the code check.
        click(activity.loginLogin);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        activity.loginPhone.setText(newPhone());
        click(activity.loginLogin);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getCodeStartsTheCountdown() {
        LoginActivity activity = open("login_code");
        String phone = newPhone();
        activity.loginPhone.setText(phone);
        click(activity.getCodeBtn);
        waitToast("验证码发送成功");
        // The button is disabled when the countdown begins, and its first label is "60s".
        TestSupport.waitUntil(() -> !activity.getCodeBtn.isEnabled());
        assertEquals("60s", activity.getCodeBtn.getText().toString());
        assertTrue(AppRoutes.lastCode(server, phone) != null);
        // Advancing the looper 61 seconds runs the whole 60-second countdown, after which the
        // button is enabled again with its original label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(activity.getCodeBtn.isEnabled());
        assertEquals("获取验证码", activity.getCodeBtn.getText().toString());
    }

    @Test
    public void rightCodeLogsInClosesLoginScreensAndOpensInviteCode() {
        // A password-mode screen opened first stays underneath the code screen; the asserts
        // require that the login finishes it too and that login_state_change was broadcast.
        LoginActivity below = open("login_pwd");
        String phone = newPhone();
        Intent next = codeLogin(phone);
        TestSupport.waitUntil(below::isFinishing);
        assertEquals(phone, sessionUser().phone);
        assertTrue(UserManager.checkUserIsLogin(app));
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "login_state_change".equals(i.getAction())));
        assertEquals(InviteCodeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void clipboardTextAHeaderCannotCarryDoesNotStopTheLogin() {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Puts text containing a newline and Chinese characters on the clipboard; the test only
        // requires that a code login still completes while that clip is present.
        clipboard.setPrimaryClip(ClipData.newPlainText("share", "SKIabc\n好友邀请你"));
        String phone = newPhone();
        codeLogin(phone);
        assertEquals(phone, sessionUser().phone);
    }

    @Test
    public void wrongCodeToastsTheServersDesc() {
        LoginActivity activity = open("login_code");
        activity.loginPhone.setText(newPhone());
        // Seven digits the server never issued, so the reply's failure message is toasted and the
        // screen stays open.
        activity.loginCode.setText("1234567");
        click(activity.loginLogin);
        waitToast("验证码错误");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void verifyPhoneThenSetPasswordThenPasswordLogin() {
        String phone = newPhone();
        LoginActivity verify = open("verify_phone");
        enterCode(verify, phone);
        click(verify.loginLogin);
        // Verifying a phone does not log in here; it starts another LoginActivity whose type extra
        // is set_pwd.
        TestSupport.waitUntil(() -> shadowOf(verify).peekNextStartedActivity() != null);
        Intent next = shadowOf(verify).getNextStartedActivity();
        assertEquals("set_pwd", next.getStringExtra("type"));

        // The set-password screen is built from the intent verify started, so it carries whatever
        // extras verify put on it.
        LoginActivity setPwd = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        setPwd.setPwdPwd1.setText("secret1");
        setPwd.setPwdPwd2.setText("secret2");
        click(setPwd.loginLogin);
        // The mismatch is caught before any request, so the toast is already there after the
        // click.
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        setPwd.setPwdPwd2.setText("secret1");
        click(setPwd.loginLogin);
        TestSupport.waitUntil(setPwd::isFinishing);
        // The server's user for this phone now holds the password exactly as typed.
        assertEquals("secret1", server.usersByPhone.get(phone).passwd);

        // Overwrites the stored user info so that the password login below begins from it and
        // sessionUser afterwards reads the session this login creates.
        UserManager.saveUserInfo(app, "");
        LoginActivity login = open("login_pwd");
        login.loginPhone.setText(phone);
        login.loginPwd.setText("secret2");
        click(login.loginLogin);
        // The wrong password yields the server's failure toast and no finish; the right one then
        // logs in.
        waitToast("手机号或密码错误");
        login.loginPwd.setText("secret1");
        click(login.loginLogin);
        TestSupport.waitUntil(login::isFinishing);
        assertEquals(phone, sessionUser().phone);
    }

    @Test
    public void inviteCodeEmptyClosesBadToastsGoodCloses() {
        // The inviter logs in first so that a user with this phone exists on the server; its phone
        // is used as the invite code further down.
        String inviter = newPhone();
        codeLogin(inviter);
        Intent invite = codeLogin(newPhone());

        InviteCodeActivity empty = Robolectric.buildActivity(InviteCodeActivity.class, invite).setup().get();
        // With the field empty, the button finishes the screen straight away, without a request.
        click(empty.findViewById(R.id.login_login));
        assertTrue(empty.isFinishing());

        // A second screen from the same invite intent, because the first one is already finishing.
        InviteCodeActivity activity = Robolectric.buildActivity(InviteCodeActivity.class, invite).setup().get();
        // Eleven digits that match no user, so the server rejects the code and the screen stays
        // open.
        activity.inviteCode.setText("10000000000");
        click(activity.findViewById(R.id.login_login));
        waitToast("邀请码无效");
        assertFalse(activity.isFinishing());
        activity.inviteCode.setText(inviter);
        click(activity.findViewById(R.id.login_login));
        TestSupport.waitUntil(activity::isFinishing);
        // The server stores the inviter's phone as the invite code of the user in the current
        // session.
        assertEquals(inviter, sessionUser().inviteCode);
    }

    @Test
    public void agreementLinksOpenCommonWebActivityWithTitleAndUrl() {
        LoginActivity activity = open("login_code");
        click(activity.share_link);
        // share_link's intent is consumed here only for its title; agreement_link's intent is then
        // launched to check what CommonWebActivity shows.
        assertEquals("合作协议", shadowOf(activity).getNextStartedActivity().getStringExtra("title"));
        click(activity.agreement_link);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), intent.getComponent().getClassName());

        Activity web = Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
        assertEquals("用户协议", ((TextView) web.findViewById(R.id.common_web_title)).getText().toString());
        // The page's view is the Tencent X5 WebView imported above, and it must have been asked to
        // load exactly the url extra.
        assertEquals(intent.getStringExtra("url"), ((WebView) web.findViewById(R.id.common_web_view)).getUrl());
        click(web.findViewById(R.id.common_web_back));
        assertTrue(web.isFinishing());
    }

    @Test
    public void eyeTogglesThePasswordsVisibility() {
        // In set_pwd mode the first password field starts masked, and each click on the eye flips
        // its transformation method.
        LoginActivity activity = open("set_pwd");
        assertTrue(activity.setPwdPwd1.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(activity.pwdEye);
        assertFalse(activity.setPwdPwd1.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(activity.pwdEye);
        assertTrue(activity.setPwdPwd1.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void forgetPwdBtnOpensVerifyPhone() {
        LoginActivity activity = open("login_pwd");
        click(activity.forgetPwdBtn);
        // Forgetting the password starts LoginActivity again in verify_phone mode rather than a
        // separate screen.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("verify_phone", intent.getStringExtra("type"));
    }

    @Test
    public void weChatReplyLogsInThroughWxEntryActivity() {
        SendAuth.Resp resp = new SendAuth.Resp();
        // errCode 0 is the SDK's success code; newPhone makes the auth code differ between runs.
        resp.errCode = 0;
        resp.code = "wx-code-" + newPhone();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // What WeChat adds to mark the intent as its own; the SDK's channel adds the checksum.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        // MMessageActV2.send starts an activity in the target package, here this app, and the test
        // builds WXEntryActivity from the intent it started.
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        args.launchMode = 0;
        assertTrue(MMessageActV2.send(app, args));
        Intent intent = shadowOf(app).getNextStartedActivity();

        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        // WXEntryActivity finishes during setup, while the login runs afterwards, so the session
        // is polled and the login broadcast checked once it exists.
        assertTrue(activity.isFinishing());
        TestSupport.waitUntil(() -> sessionUser() != null);
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "login_state_change".equals(i.getAction())));
    }
}
