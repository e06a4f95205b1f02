/*
 * Checks what MyApplication's start-up leaves behind: the registered instance, the unpacked music
 * files, the DCIM save folder, and the stored drone type and user read back. The second half calls
 * onTerminate and onCreate by hand on the same instance to act as a new start.
 */
package com.valdelix.macrochip.sj.gps.pro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.remote.model.UserBean;
import com.sj.baselibrary.utils.SettingSPUtils;
import com.sj.baselibrary.utils.UserSPUtils;
import com.valdelix.baselibrary.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Start-up of the manifest's application.
 */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startUpUnpacksMusicSetsSavePathAndReadsStoredSettings() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MyApplication.getInstance());
        // listFiles returns null when the music folder is missing, so the null check comes before
        // the length check.
        File[] music = new File(app.getFilesDir(), "music").listFiles();
        assertNotNull(music);
        assertTrue(music.length > 0);
        // The save folder is DCIM/<app name> on external storage, and start-up must have created
        // it.
        File saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), app.getAppName());
        assertEquals(saveDir.getAbsolutePath(), BaseApplication.SAVE_PATH);
        assertTrue(saveDir.isDirectory());

        // what is stored now is read at the next start
        int droneType = SJBaseApplication.DRONE_TYPE == 2 ? 3 : 2;
        SettingSPUtils.getInstance().setDroneType(droneType);
        UserBean user = new UserBean();
        user.email = "pilot@example.com";
        new UserSPUtils().saveUserBean(user);
        app.onTerminate();
        app.onCreate();
        assertEquals(droneType, SJBaseApplication.DRONE_TYPE);
        assertEquals("pilot@example.com", app.getUserBean().email);
    }
}
