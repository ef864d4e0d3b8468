package com.belnelia.xbzsa.util.http;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belnelia.xbzsa.constants.AppApi;
import com.belnelia.xbzsa.util.AppCommonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Response;

/**
 * Reports the state of the task app (the package the page set with synctask) to the server: on
 * every install, when the user comes back, and every 30 s while the task app is installed. The
 * server's reply lists the next actions; the beat sends them one by one.
 */
public class HttpInteraUtil {

    private static final long BEAT_INTERVAL = 30 * 1000;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private HttpInterlInterface interlInterface;
    private volatile String task;

    public List<String> nextActions = Collections.synchronizedList(new ArrayList<>());

    private final Runnable beat = new Runnable() {
        @Override
        public void run() {
            String pkg = task;
            if (pkg == null || !AppCommonUtils.checkAppInstalled(activity, pkg)) {
                return;
            }
            String action = null;
            synchronized (nextActions) {
                if (!nextActions.isEmpty()) {
                    action = nextActions.remove(0);
                }
            }
            heartApp(action, pkg, false);
            handler.postDelayed(this, BEAT_INTERVAL);
        }
    };

    private final BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getData() != null) {
                heartApp(null, intent.getData().getSchemeSpecificPart(), true);
            }
        }
    };

    public HttpInteraUtil(Activity activity) {
        this.activity = activity;
    }

    public void setInterlInterface(HttpInterlInterface interlInterface) {
        this.interlInterface = interlInterface;
    }

    //监听应用安装
    public void register() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        activity.registerReceiver(installReceiver, filter);
    }

    //回到页面时上报当前任务
    public void checkUpdate() {
        String pkg = task;
        if (pkg != null) {
            heartApp(null, pkg, true);
        }
    }

    //开始任务心跳，替换之前的任务
    public void heartBeat(String pkg) {
        handler.removeCallbacks(beat);
        task = pkg;
        handler.postDelayed(beat, BEAT_INTERVAL);
    }

    //上报应用状态
    public void heartApp(String action, final String pkg, final boolean upload) {
        FormBody.Builder body = new FormBody.Builder()
                .add("package", pkg)
                .add("state", String.valueOf(AppCommonUtils.getAppState(activity, pkg)));
        if (action != null) {
            body.add("action", action);
        }
        HttpUtil.httpPost(AppApi.HOST + "/belnelia/api/heartApp", body.build(), new HttpUtil.HttpCallback() {
            @Override
            public void success(Response response) throws IOException {
                boolean ok = false;
                try {
                    JSONObject reply = JSONObject.parseObject(response.body().string());
                    ok = reply.getIntValue("code") == 0;
                    if (ok) {
                        JSONObject data = reply.getJSONObject("data");
                        JSONArray actions = data == null ? null : data.getJSONArray("actions");
                        synchronized (nextActions) {
                            nextActions.clear();
                            if (actions != null) {
                                nextActions.addAll(actions.toJavaList(String.class));
                            }
                        }
                    }
                } catch (RuntimeException e) {
                    ok = false;
                }
                done(ok);
            }

            @Override
            public void error(Exception e) {
                done(false);
            }

            private void done(final boolean ok) {
                if (upload && interlInterface != null) {
                    handler.post(() -> interlInterface.uploadApp(ok, pkg));
                }
            }
        });
    }

    public interface HttpInterlInterface {
        void uploadApp(Boolean isSuccess, String pk);
    }
}
