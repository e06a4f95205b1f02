/*
 * Starts the support, app problems, quick start and video screens in turn, each from the intent
 * the previous screen started, and checks where their list items lead. The helper start first
 * asserts the intent's target class, then builds that activity with the intent. A wrong target
 * therefore fails at the assertion.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.sj.baselibrary.base.SJBaseApplication;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.model.VideoUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Welcome's support and quick start screens, started with the intents the buttons send.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeScreensTest {

    @Test
    public void supportReachesAppProblemsAndTheTutorialVideos() {
        SupportItemActivity support = Robolectric.buildActivity(SupportItemActivity.class).setup().get();
        ListView items = support.findViewById(R.id.content_lv);

        // A click at position and id 1 with no view picks the app problems item; position 0 later
        // picks quick start.
        items.performItemClick(null, 1, 1);
        AppProblemsActivity problems = start(AppProblemsActivity.class, shadowOf(support).getNextStartedActivity());
        ViewPager pager = problems.findViewById(R.id.content_vp);
        // The app problems screen pages through two pages.
        assertEquals(2, pager.getAdapter().getCount());

        items.performItemClick(null, 0, 0);
        QuickStartActivity quickStart = start(QuickStartActivity.class, shadowOf(support).getNextStartedActivity());
        // DRONE_TYPE is set after the quick start screen is built, so only code run on the topic
        // click can see this value.
        SJBaseApplication.DRONE_TYPE = 2;
        ListView topics = quickStart.findViewById(R.id.content_lv);
        topics.performItemClick(null, 1, 1);
        WebVideoActivity video = start(WebVideoActivity.class, shadowOf(quickStart).getNextStartedActivity());
        WebView webView = video.findViewById(R.id.web_view);
        // The video screen loads the chosen address into its WebView; the expected address is
        // taken from VideoUrls.getUnboxing when the assertion runs.
        assertEquals(VideoUrls.getUnboxing(), shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * Built from the very intent it was started with, so the intent's extras reach the activity.
     */
    private static <T extends Activity> T start(Class<T> expected, Intent intent) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
