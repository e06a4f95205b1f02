/*
 * Logs in to TikTok live with fixed client credentials and, if the login is accepted, starts
 * LiveManager with the returned stream id. Otherwise it logs the reason and shows it in a long
 * toast on the given activity. Unlike KwaiManager, success starts the push here rather than going
 * through a listener.
 */
package com.sj.baselibrary.live.tiktok;

import android.app.Activity;
import android.widget.Toast;

import com.sj.baselibrary.R;
import com.sj.baselibrary.live.manager.LiveManager;
import com.valdelix.baselibrary.utils.LogUtils;

import standin.live.LiveServiceStandIn;

/**
 * 抖音直播: 授权登录, 成功后交给 LiveManager 推流。
 */
public class TikTokManager {

    /**
     * 开放平台的应用 key (placeholders: no real key is issued to this build)
     */
    private static final String CLIENT_KEY = "YOUR_TIKTOK_CLIENT_KEY";
    private static final String CLIENT_SECRET = "YOUR_TIKTOK_CLIENT_SECRET";

    private static TikTokManager instance;

    private TikTokManager() {
    }

    public static synchronized TikTokManager getInstance() {
        if (instance == null) {
            instance = new TikTokManager();
        }
        return instance;
    }

    public void start(Activity activity) {
        LiveServiceStandIn.LoginResult result = LiveServiceStandIn.login(LiveServiceStandIn.TIKTOK, CLIENT_KEY, CLIENT_SECRET);
        if (result.accepted) {
            // LiveManager begins pushing on the next onDrawFrame once the id is set.
            LiveManager.getInstance().start(result.streamId);
            return;
        }
        LogUtils.e("抖音登录失败 " + result.reason);
        // The refusal reason from the login result fills the string's placeholder.
        Toast.makeText(activity, activity.getString(R.string.live_tiktok_login_refused, result.reason), Toast.LENGTH_LONG).show();
    }
}
