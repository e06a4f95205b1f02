package com.sj.baselibrary.live.kwai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sj.baselibrary.R;
import com.sj.baselibrary.live.manager.LiveManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KwaiManagerTest {

    @Test
    public void kwaiWithoutRealKeysReportsTheRefusal() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KwaiManager.getInstance().initOpenAPI(activity);
        List<String> streams = new ArrayList<>();

        // the keys the control screen passes
        KwaiManager.getInstance().login(activity, "YOUR_LIVE_APP_ID", "YOUR_LIVE_SECRET_KEY", streams::add);

        assertTrue(streams.isEmpty());
        assertFalse(LiveManager.getInstance().isLiveStarted());
        assertEquals(activity.getString(R.string.live_kwai_login_refused, "app id YOUR_LIVE_APP_ID is not registered with kwai"),
                ShadowToast.getTextOfLatestToast());
    }
}
