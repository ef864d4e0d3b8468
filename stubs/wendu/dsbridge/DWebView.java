/*
 * call, exposed to the page as _dsbridge, runs the one-argument @JavascriptInterface method of the
 * object registered under the method's namespace; callHandler evaluates a call to
 * window._dsf[name] on the main thread.
 */
package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for DSBridge's DWebView (wendu.dsbridge), which no registry serves: an X5 WebView with a
 * JS bridge. Page side: the page calls window._dsbridge.call(name, JSON.stringify(arg)) and
 * registers its handlers in window._dsf, which callHandler calls.
 */
public class DWebView extends WebView {

    private final Map<String, Object> objects = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DWebView(Context context) {
        super(context);
        addJavascriptInterface(this, "_dsbridge");
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(this, "_dsbridge");
    }

    /** Makes the object's @JavascriptInterface methods callable as "namespace.name" ("name" for null). */
    public void addJavascriptObject(Object object, String namespace) {
        objects.put(namespace == null ? "" : namespace, object);
    }

    /** The page's entry: calls method ("namespace.name" or "name") with the JSON argument; "" for void/null. */
    @JavascriptInterface
    public String call(String method, String argJson) {
        int dot = method.lastIndexOf('.');
        Object target = objects.get(dot < 0 ? "" : method.substring(0, dot));
        String name = method.substring(dot + 1);
        for (Method m : target == null ? new Method[0] : target.getClass().getMethods()) {
            // Only one-parameter methods match here, so an asynchronous method taking a
            // CompletionHandler as its second argument is not found and the call throws, unlike
            // DSBridge, which dispatches those.
            if (m.getName().equals(name) && m.getParameterTypes().length == 1
                    && m.isAnnotationPresent(JavascriptInterface.class)) {
                try {
                    m.setAccessible(true);
                    Object result = m.invoke(target, argument(argJson, m.getParameterTypes()[0]));
                    return result == null ? "" : String.valueOf(result);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(method + " failed", e.getCause() != null ? e.getCause() : e);
                }
            }
        }
        throw new IllegalArgumentException("no @JavascriptInterface method " + method);
    }

    private static Object argument(String argJson, Class<?> type) {
        Object value;
        try {
            value = argJson == null ? JSONObject.NULL : new JSONTokener(argJson).nextValue();
        } catch (JSONException e) {
            return argJson;
        }
        if (value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject || value instanceof JSONArray) {
            return argJson.trim();
        }
        return type == String.class ? String.valueOf(value) : value;
    }

    /** Calls the page's handler window._dsf[handlerName] with args as JS values; from any thread. */
    public void callHandler(String handlerName, Object[] args) {
        StringBuilder list = new StringBuilder();
        for (Object arg : args) {
            list.append(list.length() > 0 ? "," : "").append(toJs(arg));
        }
        String handler = "window._dsf[" + JSONObject.quote(handlerName) + "]";
        final String script = "window._dsf && " + handler + " && " + handler + "(" + list + ")";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, null);
        } else {
            mainHandler.post(() -> evaluateJavascript(script, null));
        }
    }

    private static String toJs(Object arg) {
        if (arg == null) {
            return "null";
        }
        if (arg instanceof Number || arg instanceof Boolean) {
            return String.valueOf(arg);
        }
        if (arg instanceof Map) {
            return new JSONObject((Map<?, ?>) arg).toString();
        }
        return JSONObject.quote(String.valueOf(arg));
    }
}
