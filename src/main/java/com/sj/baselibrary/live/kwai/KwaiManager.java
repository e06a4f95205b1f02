/*
 * Logs in to the Kwai live service through LiveServiceStandIn and passes the returned stream id to
 * the caller's listener. init registers the app's package and keeps the application context; login
 * calls init itself if it has not run. A refused login is logged and shown as a long toast on the
 * activity bound through initOpenAPI, or on the calling activity when none is bound or the bound
 * one has been collected.
 */
package com.sj.baselibrary.live.kwai;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.sj.baselibrary.R;
import com.valdelix.baselibrary.utils.LogUtils;

import java.lang.ref.WeakReference;

import standin.live.LiveServiceStandIn;

/**
 * 快手直播: 登录开放平台, 拿到直播流 id 后交给 LiveManager 推流。
 */
public class KwaiManager {

    public interface KwaiPushListener {
        void onStartPush(String liveStreamId);
    }

    private static KwaiManager instance;

    private Context appContext;
    /**
     * Held weakly so the manager does not keep a finished activity alive.
     */
    private WeakReference<Activity> openApiActivity;

    private KwaiManager() {
    }

    public static synchronized KwaiManager getInstance() {
        if (instance == null) {
            instance = new KwaiManager();
        }
        return instance;
    }

    /**
     * 应用启动时注册
     */
    public void init(Context context) {
        // The application context is kept rather than the activity passed in.
        appContext = context.getApplicationContext();
        LiveServiceStandIn.register(LiveServiceStandIn.KWAI, appContext.getPackageName());
    }

    /**
     * 控制界面创建时绑定, 登录结果回到这个界面
     */
    public void initOpenAPI(Activity activity) {
        openApiActivity = new WeakReference<>(activity);
    }

    /**
     * 登录; 成功后回调推流 id, 失败提示原因
     */
    public void login(Activity activity, String appId, String appSecret, KwaiPushListener listener) {
        if (appContext == null) {
            init(activity);
        }
        // The result is returned directly from the call; success goes to the listener, which may
        // be null.
        LiveServiceStandIn.LoginResult result = LiveServiceStandIn.login(LiveServiceStandIn.KWAI, appId, appSecret);
        if (result.accepted) {
            if (listener != null) {
                listener.onStartPush(result.streamId);
            }
            return;
        }
        LogUtils.e("快手登录失败 " + result.reason);
        Activity target = openApiActivity != null && openApiActivity.get() != null ? openApiActivity.get() : activity;
        Toast.makeText(target, target.getString(R.string.live_kwai_login_refused, result.reason), Toast.LENGTH_LONG).show();
    }
}
