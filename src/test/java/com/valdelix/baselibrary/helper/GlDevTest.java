package com.valdelix.baselibrary.helper;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.egl.drawer.DrawerManager;
import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.manager.ParamsManager;
import com.valdelix.baselibrary.listeners.OnRecordListener;
import com.valdelix.baselibrary.model.MediaPixel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@Config(application = BaseApplication.class)
@RunWith(RobolectricTestRunner.class)
public class GlDevTest {
    @Test
    public void gl() throws Exception {
        Surface s = new Surface(new SurfaceTexture(0));
        DrawerManager d = DrawerManager.getInstance();
        d.onSurfaceCreated(s);
        d.onSurfaceChanged(640, 360);
        Thread.sleep(300);
        System.out.println("glReady " + d.isGlReady() + " ctx " + ParamsManager.getInstance().getEglContext());
        byte[] frame = new byte[320 * 240 * 3 / 2];
        for (int i = 0; i < 5; i++) { d.setFrameBuffer(frame, 320, 240); Thread.sleep(30); }
        FunctionHelper.setFilterType(FilterType.WATERMARK);
        FunctionHelper.setZoomScale(com.valdelix.baselibrary.egl.util.Zoom.CENTER_VARIABLE, 2f);
        FunctionHelper.switchVRMode(null);
        FunctionHelper.switchRev(null, 10);
        List<String> ev = new ArrayList<>();
        FunctionHelper.recordByGL(true, true, new OnRecordListener() {
            public void onStart() { ev.add("start"); }
            public void onStop() { ev.add("stop"); }
        });
        for (int i = 0; i < 10; i++) { d.setFrameBuffer(frame, 320, 240); Thread.sleep(30); shadowOf(Looper.getMainLooper()).idle(); }
        FunctionHelper.photograph(MediaPixel.P_1080, () -> ev.add("photo"));
        Thread.sleep(500);
        FunctionHelper.recordByGL(false, true, null);
        for (int i = 0; i < 100 && !ev.contains("stop"); i++) { Thread.sleep(30); shadowOf(Looper.getMainLooper()).idle(); }
        System.out.println(ev);
        d.onSurfaceDestroyed(s);
        System.out.println("glReady " + d.isGlReady());
    }
}
