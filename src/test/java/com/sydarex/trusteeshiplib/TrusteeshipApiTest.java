/*
 * Tests the trusteeship library's view model, repositories and confirm popup against the server's
 * trusteeship routes. setUp issues a token on the server and gives it to the singleton
 * TrusteeshipManager, whose token later requests use. View-model results arrive on LiveData, so
 * events counts every value an observer receives and await polls that count before reading the
 * value. Repository calls answer through a ResponseListener that into appends to a list, so those
 * tests wait for the list to grow.
 */
package com.sydarex.trusteeshiplib;

import static com.belnelia.xbzsa.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;

import androidx.lifecycle.LiveData;

import com.belnelia.xbzsa.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;
import standin.TrusteeshipRoutes;

@RunWith(RobolectricTestRunner.class)
public class TrusteeshipApiTest {
    private StandInServer server;
    private String token;

    private static TrusteeshipManager manager() {
        return TrusteeshipManager.Companion.getInstance();
    }

    @Before
    public void setUp() {
        server = TestSupport.server();
        token = TrusteeshipRoutes.issueToken(server);
        // The manager is a singleton, so each test's new token replaces the previous test's.
        manager().setToken(token);
    }

    /** Counts the values a LiveData takes (null ones too). */
    private static AtomicInteger events(LiveData<?> data) {
        AtomicInteger count = new AtomicInteger();
        // observeForever has no lifecycle owner, so the observer stays attached for the life of
        // the LiveData and counts every value, nulls included.
        data.observeForever(value -> count.incrementAndGet());
        return count;
    }

    private static <T> T await(LiveData<T> data, AtomicInteger events, int n) {
        // Waits for at least n values, then returns the current one, which may be newer than the
        // nth.
        waitUntil(() -> events.get() >= n);
        return data.getValue();
    }

    @Test
    public void getAccountDataFollowsTheReplyCode() {
        TrusteeshipRoutes.addAccount(server, token, "a-mine", 1, false, false);
        // a-mine belongs to this test's token and a-theirs to a second token, so their replies
        // differ.
        TrusteeshipRoutes.addAccount(server, TrusteeshipRoutes.issueToken(server), "a-theirs", 1, false, false);
        TrusteeshipViewModel vm = new TrusteeshipViewModel();
        AtomicInteger data = events(vm.getAccountDataLiveData());
        AtomicInteger change = events(vm.getChangeAccountLiveData());
        AtomicInteger fail = events(vm.getAccountDataFailLiveData());

        vm.getAccountData("a-mine");
        assertNotNull(await(vm.getAccountDataLiveData(), data, 1));
        vm.getAccountData("a-theirs");
        assertEquals("账号已绑定其他用户", await(vm.getChangeAccountLiveData(), change, 1));
        vm.getAccountData("a-none");
        await(vm.getAccountDataFailLiveData(), fail, 1);
        // Of the three calls only the first posted to the data LiveData; the others went to the
        // change and fail LiveData.
        assertEquals(1, data.get());
    }

    @Test
    public void updateTrusteeshipAndPrepareParamReachTheServer() {
        TrusteeshipRoutes.addAccount(server, token, "u-1", 1, false, false);
        TrusteeshipViewModel vm = new TrusteeshipViewModel();
        AtomicInteger updated = events(vm.getAccountUpdateLiveData());
        AtomicInteger updateFailed = events(vm.getAccountUpdateFailLiveData());
        AtomicInteger hosted = events(vm.getTrusteeshipLiveData());

        vm.updateAccount("u-1", 2);
        assertEquals("u-1", await(vm.getAccountUpdateLiveData(), updated, 1));
        // The server now holds the new passType for the account.
        assertEquals(2, TrusteeshipRoutes.account(server, "u-1").passType);
        vm.updateAccount("u-none", 2);
        await(vm.getAccountUpdateFailLiveData(), updateFailed, 1);

        vm.trusteeship("u-1", new String[]{"r1", "r2"});
        // A successful trusteeship posts an empty string, and the server stores the role ids in
        // the order given.
        assertEquals("", await(vm.getTrusteeshipLiveData(), hosted, 1));
        assertEquals(Arrays.asList("r1", "r2"), TrusteeshipRoutes.account(server, "u-1").roleIds);

        vm.getPrepareParam("u-1");
        waitUntil(() -> vm.getPrepareParamLiveData().getValue() != null);
        // A token the server never issued makes the next call fail, and the failure LiveData
        // receives an empty string.
        manager().setToken("expired");
        vm.getPrepareParam(null);
        waitUntil(() -> "".equals(vm.getPrepareParamFailedLiveData().getValue()));
    }

    private static <T> ResponseListener<T> into(List<Object> got) {
        return new ResponseListener<T>() {
            // Success values and throwables go into one list in arrival order, so the list's size
            // tells how many calls have answered.
            public void onSuccessed(T t) { got.add(t); }
            public void onFailed(Throwable e) { got.add(e); }
        };
    }

    @Test
    public void proxyRequestSetsTheHeadersAndCookiesThatGetAndPostSend() {
        // The server's proxy config carries the header X-Proxy and the cookie PC; after
        // getProxyRequest answers, the header is held by ProxyHttpManager for later requests.
        TrusteeshipRoutes.setProxy(server, Collections.singletonMap("X-Proxy", "h1"),
                Collections.singletonMap("PC", "c1"));
        List<Object> got = new ArrayList<>();
        ProxyRepo repo = new ProxyRepo();
        repo.getProxyRequest(new ProxyRequestBean(), into(got));
        waitUntil(() -> got.size() == 1);
        assertEquals("h1", ProxyHttpManager.Companion.getInstance().getHeaderMapRequest().get("X-Proxy"));

        ResponseListener<String> bodies = into(got);
        repo.get(server.url() + "/trusteeship/echo", bodies);
        waitUntil(() -> got.size() == 2);
        // The echo route returns what it received: the regex needs the header value before the PC
        // cookie in the body, and the reply header x-echo must be recorded as "1".
        assertTrue(String.valueOf(got.get(1)).matches(".*\"h1\".*\"PC\":\"c1\".*"));
        assertEquals("1", ProxyHttpManager.Companion.getInstance().getHeaderMapResponse().get("x-echo"));
        repo.post(server.url() + "/trusteeship/echo", Collections.singletonMap("k", "v"), bodies);
        waitUntil(() -> got.size() == 3);
        // The POST body echoes the same header and cookie values followed by the form field k=v.
        assertTrue(String.valueOf(got.get(2)).matches(".*\"h1\".*\"c1\".*\"k\":\"v\".*"));
    }

    @Test
    public void confirmButtonsReachTheListenerAndShowAgainToggles() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> clicks = new ArrayList<>();
        ConfirmPopWindow pop = new ConfirmPopWindow(activity, new ConfirmPopWindow.OnBottomButtonClickListener() {
            public void onClickCancel(ConfirmPopWindow w) { clicks.add("cancel"); }
            public void onClickCommit(ConfirmPopWindow w) { clicks.add("commit"); }
        });
        // Commit and cancel each reach the listener, in click order.
        pop.getContentView().findViewById(R.id.tv_commit).performClick();
        pop.getContentView().findViewById(R.id.tv_cancel).performClick();
        assertEquals(Arrays.asList("commit", "cancel"), clicks);

        ImageView box = pop.getContentView().findViewById(R.id.ivShowAgain);
        // isShowAgain starts true and each click on the row flips it; the box shows the checked
        // icon while it is false.
        pop.getContentView().findViewById(R.id.llShowAgain).performClick();
        assertFalse(pop.isShowAgain());
        assertEquals(R.drawable.icon_checked, shadowOf(box.getDrawable()).getCreatedFromResId());
        pop.getContentView().findViewById(R.id.llShowAgain).performClick();
        assertTrue(pop.isShowAgain());
        assertEquals(R.drawable.icon_unchecked, shadowOf(box.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void autoRefreshRefreshesTheMarkedAccounts() {
        // m-off and m-on differ only in the first flag, and their callbacks are "ok" and "online";
        // m-unmarked, with the second flag false, yields no callback.
        TrusteeshipRoutes.addAccount(server, token, "m-off", RefreshAccountManager.CHANNEL_TYPE, false, true);
        TrusteeshipRoutes.addAccount(server, token, "m-on", RefreshAccountManager.CHANNEL_TYPE, true, true);
        TrusteeshipRoutes.addAccount(server, token, "m-unmarked", RefreshAccountManager.CHANNEL_TYPE, false, false);
        List<String> told = Collections.synchronizedList(new ArrayList<>());
        manager().registeRefresh(new RefreshListenser() {
            public void onSucess(String a) { told.add("ok " + a); }
            public void onFailed(String a) { told.add("failed " + a); }
            public void onRequestFailed(String a) { told.add("request " + a); }
            public void onAccountOnLine(String a) { told.add("online " + a); }
        });
        manager().autoRefresh();
        // The list is synchronized because callbacks may arrive off the test thread; sorting makes
        // the assert independent of their order.
        waitUntil(() -> told.size() == 2);
        Collections.sort(told);
        assertEquals(Arrays.asList("ok m-off", "online m-on"), told);
    }
}
