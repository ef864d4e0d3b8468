/*
 * Serves the trusteeship endpoints from per-server in-memory state: each StandInServer gets its
 * own Store, made on first use, holding issued tokens, hosted accounts keyed by account number,
 * and the proxy headers and cookies. issueToken, addAccount and setProxy seed that store directly,
 * and the index page issues a token in the TK cookie. Each /api route goes through api, which
 * answers 401 unless the "token" header is a stored token. Account routes then go through refuse,
 * which gives code 404 for an unknown account and 90608 for one hosted under another token.
 * Replies are JSON maps of code, desc and data, with nulls kept.
 */
package standin;

import com.google.gson.Gson;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the trusteeship back-end (the account-hosting API under HttpManager.baseUrl and its
 * index page): tokens, hosted accounts and the proxy settings live in memory, one store per server.
 * The index page issues the TK cookie; every API call needs that token in its "token" header.
 */
public class TrusteeshipRoutes {

    /** A game account hosted by the user of a token. */
    public static class Account {
        public final String accountNo;
        public final String owner;
        public final int channelType;
        public boolean online;
        public boolean refreshToken;
        public int passType;
        public List<String> roleIds = new ArrayList<>();

        Account(String accountNo, String owner, int channelType) {
            this.accountNo = accountNo;
            this.owner = owner;
            this.channelType = channelType;
        }
    }

    static class Store {
        final Set<String> tokens = ConcurrentHashMap.newKeySet();
        final Map<String, Account> accounts = new ConcurrentHashMap<>();
        final Map<String, String> proxyHeader = new ConcurrentHashMap<>();
        final Map<String, String> proxyCookie = new ConcurrentHashMap<>();
    }

    private static final Map<StandInServer, Store> STORES = new ConcurrentHashMap<>();
    private static final Gson GSON = new Gson();

    private static Store store(StandInServer s) {
        return STORES.computeIfAbsent(s, k -> new Store());
    }

    /** A new token, as the index page issues it in the TK cookie. */
    public static String issueToken(StandInServer s) {
        String token = UUID.randomUUID().toString().replace("-", "");
        store(s).tokens.add(token);
        return token;
    }

    /** Hosts an account for the user of the token. */
    public static Account addAccount(StandInServer s, String token, String accountNo, int channelType,
                                     boolean online, boolean refreshToken) {
        Account account = new Account(accountNo, token, channelType);
        account.online = online;
        account.refreshToken = refreshToken;
        store(s).accounts.put(accountNo, account);
        return account;
    }

    public static Account account(StandInServer s, String accountNo) {
        return store(s).accounts.get(accountNo);
    }

    /** The headers and cookies that /api/proxy/request hands out. */
    public static void setProxy(StandInServer s, Map<String, String> header, Map<String, String> cookie) {
        store(s).proxyHeader.clear();
        store(s).proxyHeader.putAll(header);
        store(s).proxyCookie.clear();
        store(s).proxyCookie.putAll(cookie);
    }

    static void install(StandInServer s) {
        s.route("GET /trusteeship/index", request -> {
            request.addHeader("Set-Cookie", "TK=" + issueToken(s) + "; Path=/");
            request.contentType = "text/html;charset=utf-8";
            return "<html><body>trusteeship</body></html>";
        });
        // Answers with what the proxied request carried, and a header of its own.
        StandInServer.Route echo = request -> {
            request.addHeader("X-Echo", "1");
            Map<String, Object> got = new LinkedHashMap<>();
            got.put("header", request.header("X-Proxy"));
            got.put("cookie", request.cookies);
            got.put("params", request.params);
            return GSON.toJson(got);
        };
        s.route("GET /trusteeship/echo", echo);
        s.route("POST /trusteeship/echo", echo);

        s.route("GET /api/proxy/getAndroidConf", request -> api(s, request, () -> ok(new LinkedHashMap<>())));
        s.route("GET /api/trade/getAccountData", request -> api(s, request, () -> {
            Account account = store(s).accounts.get(String.valueOf(request.param("x")));
            String refused = refuse(account, request);
            return refused != null ? refused : ok(view(account));
        }));
        s.route("POST /api/trade/updateAccountPass", request -> api(s, request, () -> {
            Account account = store(s).accounts.get(String.valueOf(request.param("x")));
            String refused = refuse(account, request);
            if (refused != null) return refused;
            account.passType = Integer.parseInt(request.param("t"));
            return ok(account.accountNo);
        }));
        s.route("GET /api/trade/getUserAccount", request -> api(s, request, () -> {
            String channel = request.param("channelType");
            if (channel == null) return reply("400", "channelType missing", null);
            List<Object> list = new ArrayList<>();
            for (Account account : store(s).accounts.values()) {
                if (account.owner.equals(request.header("token")) && account.channelType == Integer.parseInt(channel)) {
                    list.add(view(account));
                }
            }
            return ok(list);
        }));
        s.route("GET /api/trade/getPrepareParam", request -> api(s, request, () -> {
            Map<String, Object> data = new LinkedHashMap<>();
            String accountNo = request.param("accountNo");
            if (accountNo != null) {
                String refused = refuse(store(s).accounts.get(accountNo), request);
                if (refused != null) return refused;
                data.put("accountNo", accountNo);
            }
            data.put("type", request.param("type"));
            data.put("nonce", UUID.randomUUID().toString());
            return ok(data);
        }));
        s.route("POST /api/proxy/request", request -> api(s, request, () -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("header", new LinkedHashMap<>(store(s).proxyHeader));
            data.put("cookie", new LinkedHashMap<>(store(s).proxyCookie));
            return ok(data);
        }));
        s.route("POST /api/trade/roleManage", request -> api(s, request, () -> {
            Account account = store(s).accounts.get(String.valueOf(request.param("accountNo")));
            String refused = refuse(account, request);
            if (refused != null) return refused;
            // Repeated roleIds parameters; request.params keeps only the last one.
            List<String> roleIds = new ArrayList<>();
            String query = request.exchange.getRequestURI().getRawQuery();
            for (String pair : query.split("&")) {
                if (pair.startsWith("roleIds=")) {
                    roleIds.add(URLDecoder.decode(pair.substring(8), StandardCharsets.UTF_8.name()));
                }
            }
            account.roleIds = roleIds;
            return ok(null);
        }));
    }

    private interface Body {
        String get() throws java.io.IOException;
    }

    /** Refuses a request without a token the index page issued (HTTP 401). */
    private static String api(StandInServer s, StandInServer.Request request, Body body) throws java.io.IOException {
        String token = request.header("token");
        if (token == null || !store(s).tokens.contains(token)) {
            request.status = 401;
            return reply("401", "token invalid", null);
        }
        return body.get();
    }

    /** Null when the account is the token user's; else the reply refusing it. */
    private static String refuse(Account account, StandInServer.Request request) {
        if (account == null) return reply("404", "no such account", null);
        if (!account.owner.equals(request.header("token"))) return reply("90608", "账号已绑定其他用户", null);
        return null;
    }

    private static Map<String, Object> view(Account account) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("accountNo", account.accountNo);
        item.put("online", account.online ? 1 : 0);
        item.put("refreshToken", account.refreshToken ? 1 : 0);
        item.put("manageStatus", account.roleIds.isEmpty() ? 0 : 1);
        return item;
    }

    private static String ok(Object data) {
        return reply("200", "success", data);
    }

    private static String reply(String code, String desc, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("desc", desc);
        reply.put("data", data);
        return GSON.newBuilder().serializeNulls().create().toJson(reply);
    }
}
