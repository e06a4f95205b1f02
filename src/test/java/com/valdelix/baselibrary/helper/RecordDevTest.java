package com.valdelix.baselibrary.helper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.egl.drawer.DrawerManager;
import com.valdelix.baselibrary.egl.manager.ParamsManager;
import com.valdelix.baselibrary.listeners.OnRecordListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Config(application = BaseApplication.class)
@RunWith(RobolectricTestRunner.class)
public class RecordDevTest {
    @Test
    public void record() throws Exception {
        System.out.println("SAVE_PATH " + BaseApplication.SAVE_PATH);
        byte[] frame = new byte[320 * 240 * 3 / 2];
        DrawerManager.getInstance().setFrameBuffer(frame, 320, 240);
        List<String> events = new ArrayList<>();
        OnRecordListener l = new OnRecordListener() {
            public void onStart() { events.add("start"); }
            public void onStop() { events.add("stop"); }
        };
        FunctionHelper.recordByGL(true, false, l);
        long end = System.currentTimeMillis() + 5000;
        while (!events.contains("start") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        for (int i = 0; i < 10; i++) {
            frame[i] = (byte) i;
            DrawerManager.getInstance().setFrameBuffer(frame, 320, 240);
            Thread.sleep(20);
        }
        FunctionHelper.recordByGL(false, false, l);
        end = System.currentTimeMillis() + 5000;
        while (!events.contains("stop") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println(events + " " + ParamsManager.getInstance().getVideoPath());
        File f = new File(ParamsManager.getInstance().getVideoPath());
        System.out.println(f.exists() + " " + f.length());
    }
}
