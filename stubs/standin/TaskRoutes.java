package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the task back end: keeps every app-state report (heartApp) and, per package, the
 * actions still to be done. A report that names an action done drops it; the reply lists the rest.
 * Also serves small files for the app's downloads (GET /files/<name>/<file>).
 */
public final class TaskRoutes {

    /** One heartApp report as the app sent it; user is the id of the OD cookie's user, or null. */
    public static final class Report {
        public final String user;
        public final String pkg;
        public final String state;
        public final String action;

        Report(String user, String pkg, String state, String action) {
            this.user = user;
            this.pkg = pkg;
            this.state = state;
            this.action = action;
        }
    }

    private static final Map<StandInServer, List<Report>> REPORTS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<StandInServer, Map<String, List<String>>> ACTIONS = Collections.synchronizedMap(new WeakHashMap<>());

    private TaskRoutes() {
    }

    /** Adds actions for the package, to be handed out in order. */
    public static void queueActions(StandInServer s, String pkg, String... actions) {
        Map<String, List<String>> all = actions(s);
        all.computeIfAbsent(pkg, p -> new CopyOnWriteArrayList<>());
        Collections.addAll(all.get(pkg), actions);
    }

    /** Every report this server received, oldest first. */
    public static List<Report> reports(StandInServer s) {
        synchronized (REPORTS) {
            return REPORTS.computeIfAbsent(s, k -> new CopyOnWriteArrayList<>());
        }
    }

    static void install(StandInServer s) {
        s.route("POST /belnelia/api/heartApp", r -> {
            String pkg = r.param("package");
            if (pkg == null || pkg.trim().isEmpty()) {
                return AppRoutes.fail("缺少package");
            }
            StandInServer.User user = s.sessionUser(r);
            String action = r.param("action");
            reports(s).add(new Report(user == null ? null : user.id, pkg, r.param("state"), action));
            List<String> pending = actions(s).computeIfAbsent(pkg, p -> new CopyOnWriteArrayList<>());
            if (action != null) {
                pending.remove(action);
            }
            JSONObject data = new JSONObject();
            data.put("actions", new ArrayList<>(pending));
            return AppRoutes.ok(data);
        });
        s.route("GET /files/*/app.apk", r -> {
            r.contentType = "application/vnd.android.package-archive";
            return "stand-in apk of " + r.exchange.getRequestURI().getPath();
        });
    }

    private static Map<String, List<String>> actions(StandInServer s) {
        synchronized (ACTIONS) {
            return ACTIONS.computeIfAbsent(s, k -> new ConcurrentHashMap<>());
        }
    }
}
