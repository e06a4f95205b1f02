package com.valdelix.baselibrary.helper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.image.TakePictureManager;
import com.valdelix.baselibrary.egl.drawer.DrawerManager;
import com.valdelix.baselibrary.listeners.OnSavePicturesListener;
import com.valdelix.baselibrary.model.MediaPixel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Config(application = BaseApplication.class)
@RunWith(RobolectricTestRunner.class)
public class PhotoDevTest {
    @Test
    public void photo() throws Exception {
        byte[] frame = new byte[320 * 240 * 3 / 2];
        java.util.Arrays.fill(frame, 0, 320 * 240, (byte) 200);
        java.util.Arrays.fill(frame, 320 * 240, frame.length, (byte) 128);
        DrawerManager.getInstance().setFrameBuffer(frame, 320, 240);
        List<String> events = new ArrayList<>();
        TakePictureManager.getInstance().setOnSavePicturesListener(new OnSavePicturesListener() {
            public void onStartAnim(Bitmap b) { events.add("anim " + b.getWidth()); }
            public void onProgress(int p) { events.add("p" + p); }
            public void onComplete() { events.add("complete"); }
        });
        FunctionHelper.photograph(MediaPixel.P_1080, () -> events.add("success"));
        long end = System.currentTimeMillis() + 5000;
        while (!events.contains("success") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println(events);
        for (File f : new File(BaseApplication.SAVE_PATH).listFiles()) {
            Bitmap b = BitmapFactory.decodeFile(f.getPath());
            System.out.println(f + " " + f.length() + " " + (b == null ? null : b.getWidth() + "x" + b.getHeight() + " " + Integer.toHexString(b.getPixel(5, 5))));
        }
    }
}
