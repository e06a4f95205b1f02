package com.valdelix.macrochip.sj.gps.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdelix.macrochip.sj.gps.pro.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The app's start under its host, Robolectric: the application named in the manifest is created, the launcher
 * WelcomeActivity is started, and what the screen shows (versions, product, buttons) is printed. With the drone
 * stand-in running (java standin.drone.DroneStandIn), the product is the one the drone's protocol names.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName() + " started");
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN))
                .setup().get();
        // about 1.5 s for the drone's answer, then the screen's refresh (first after 0.5 s, then every second)
        for (int i = 0; i < 150; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() != View.NO_ID && view.getResources() != null
                ? view.getResources().getResourceEntryName(view.getId()) : null;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                System.out.println(indent + (view.isClickable() ? "button: " : "text: ") + text);
            } else if (id != null) {
                System.out.println(indent + "text: (empty) " + id);
            }
        } else if (view instanceof ImageView) {
            ImageView image = (ImageView) view;
            if (view.isClickable()) {
                CharSequence word = view.getContentDescription();
                System.out.println(indent + "button: " + (word != null ? word : id));
            } else if (image.getDrawable() != null) {
                int res = shadowOf(image.getDrawable()).getCreatedFromResId();
                System.out.println(indent + "picture: " + (res != 0 ? view.getResources().getResourceEntryName(res) : id));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
