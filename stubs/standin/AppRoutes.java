package standin;

import com.alibaba.fastjson.JSONObject;
import com.belnelia.xbzsa.util.encrypt.AesUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's own back end: the domain config, guest users, the main page, and the
 * logins (SMS code, password, WeChat, carrier one-key), each on the server's users and sessions.
 */
public final class AppRoutes {
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Per server: the last SMS code issued for each phone. */
    private static final Map<StandInServer, Map<String, String>> CODES = Collections.synchronizedMap(new WeakHashMap<>());
    /** Per server: users known by a WeChat code or a carrier token. */
    private static final Map<StandInServer, Map<String, StandInServer.User>> LINKED = Collections.synchronizedMap(new WeakHashMap<>());

    private AppRoutes() {
    }

    /** The last code issued to the phone by this server, or null. */
    public static String lastCode(StandInServer s, String phone) {
        return codes(s).get(phone);
    }

    static void install(StandInServer s) {
        s.route("GET /xpt/domain/*/config", r -> {
            JSONObject domains = new JSONObject().fluentPut("domain", s.url()).fluentPut("domain2", s.url())
                    .fluentPut("domain3", s.cookieDomain());
            return new JSONObject().fluentPut("code", "200").fluentPut("desc", encrypt(domains.toJSONString())).toJSONString();
        });
        s.route("POST /belnelia/newUser", r -> {
            if (empty(r.param("source"))) return fail("缺少source");
            String session = s.newSession(new StandInServer.User());
            s.setSessionCookie(r, session);
            return ok(null);
        });
        s.route("GET /belnelia/api/profile/getUserInfoBalance", r -> {
            StandInServer.User user = s.sessionUser(r);
            if (user == null) return fail("未登录");
            JSONObject data = new JSONObject().fluentPut("hasLogin", user.phone == null ? 0 : 1);
            return new JSONObject().fluentPut("code", "0").fluentPut("data", data).toJSONString();
        });
        s.route("GET /orochi/FKNav", r -> {
            r.contentType = "text/html;charset=utf-8";
            return PAGE;
        });

        StandInServer.Route sendCode = r -> {
            String phone = r.param("phone");
            if (!isPhone(phone)) return fail("手机号格式不正确");
            if (empty(r.param("typeSend"))) return fail("缺少typeSend");
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            codes(s).put(phone, code);
            System.out.println("standin: SMS code for " + phone + " is " + code);
            return ok(null);
        };
        s.route("GET /belnelia/getNewLoginCode", sendCode);
        s.route("GET /belnelia/getLoginCode", sendCode);

        StandInServer.Route codeLogin = r -> {
            String phone = r.param("phone");
            String vCode = r.param("vCode");
            if (!isPhone(phone)) return fail("手机号格式不正确");
            if (empty(vCode) || !vCode.equals(codes(s).get(phone))) return fail("验证码错误");
            codes(s).remove(phone);
            StandInServer.User user = s.usersByPhone.computeIfAbsent(phone, p -> {
                StandInServer.User u = new StandInServer.User();
                u.phone = p;
                return u;
            });
            return login(s, r, user);
        };
        s.route("POST /belnelia/codeNewLogin", codeLogin);
        s.route("POST /belnelia/codeLogin", codeLogin);

        s.route("POST /belnelia/Login", r -> {
            StandInServer.User user = s.usersByPhone.get(String.valueOf(r.param("phone")));
            String passwd = r.param("passwd");
            if (user == null || user.passwd == null || !user.passwd.equals(passwd)) return fail("手机号或密码错误");
            return login(s, r, user);
        });
        s.route("POST /belnelia/api/setPWD", r -> {
            StandInServer.User user = s.sessionUser(r);
            if (user == null || user.phone == null) return fail("请先验证手机号");
            if (empty(r.param("passwd"))) return fail("密码不能为空");
            user.passwd = r.param("passwd");
            return login(s, r, user);
        });
        s.route("POST /belnelia/inviteCode", r -> {
            // An invite code is the phone of the user who invited.
            StandInServer.User user = s.sessionUser(r);
            String code = r.param("code");
            if (user == null) return fail("请先登录");
            if (user.inviteCode != null) return fail("已填写过邀请码");
            if (empty(code) || code.equals(user.phone) || !s.usersByPhone.containsKey(code)) return fail("邀请码无效");
            user.inviteCode = code;
            return ok(null);
        });
        s.route("POST /belnelia/wxLogin", r -> linkedLogin(s, r, "wx:", r.param("code")));
        s.route("POST /belnelia/integratedLogin", r -> linkedLogin(s, r, "token:", r.param("token")));
    }

    /** Logs in the user known by a WeChat code or a carrier token, making it on first use. */
    private static String linkedLogin(StandInServer s, StandInServer.Request r, String kind, String key) {
        if (empty(key)) return fail("授权失败");
        Map<String, StandInServer.User> linked;
        synchronized (LINKED) {
            linked = LINKED.computeIfAbsent(s, k -> new ConcurrentHashMap<>());
        }
        return login(s, r, linked.computeIfAbsent(kind + key, k -> new StandInServer.User()));
    }

    /** A new session for the user: set as the OD cookie and answered as data.sk. */
    private static String login(StandInServer s, StandInServer.Request r, StandInServer.User user) {
        String session = s.newSession(user);
        s.setSessionCookie(r, session);
        return ok(new JSONObject().fluentPut("sk", session).fluentPut("needInviteCode", user.inviteCode == null ? 1 : 0));
    }

    private static Map<String, String> codes(StandInServer s) {
        synchronized (CODES) {
            return CODES.computeIfAbsent(s, k -> new ConcurrentHashMap<>());
        }
    }

    /** As AesUtils.bookDecrypt reads it: AES/ECB/PKCS5Padding with AesUtils.KEY, then Base64. */
    private static String encrypt(String text) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AesUtils.KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static boolean isPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    private static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }

    static String ok(Object data) {
        JSONObject reply = new JSONObject().fluentPut("code", 0).fluentPut("desc", "success");
        return (data == null ? reply : reply.fluentPut("data", data)).toJSONString();
    }

    static String fail(String desc) {
        return new JSONObject().fluentPut("code", 1).fluentPut("desc", desc).toJSONString();
    }

    /** The main page: registers the handlers the app calls and shows what they were given. */
    private static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<title>FKNav</title></head><body>"
            + "<p id=\"state\"></p><button onclick=\"window._dsbridge.call('clickLogin', JSON.stringify({}))\">登录</button>"
            + "<pre id=\"log\"></pre><script>\n"
            + "function show(name, arg) { document.getElementById('log').textContent += name + ' ' + (arg === undefined ? '' : JSON.stringify(arg)) + '\\n'; }\n"
            + "function reload() { fetch('/belnelia/api/profile/getUserInfoBalance', {credentials: 'include'}).then(function (r) { return r.json(); })\n"
            + "  .then(function (j) { document.getElementById('state').textContent = j.code == '0' && j.data.hasLogin == 1 ? '已登录' : '未登录'; }); }\n"
            + "window._dsf = window._dsf || {};\n"
            + "window._dsf.reload = function () { show('reload'); reload(); };\n"
            + "window._dsf.setReload = function () { show('setReload'); location.reload(); };\n"
            + "['receiveCallback', 'callbackCPAList', 'callbackAllCPAList'].forEach(function (name) { window._dsf[name] = function (arg) { show(name, arg); }; });\n"
            + "reload();\n</script></body></html>";
}
