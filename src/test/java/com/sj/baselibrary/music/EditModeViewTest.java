/*
 * Builds an EditModeView in a Robolectric Activity and checks that its music list shows two
 * melodies. It then checks that choosing one arms VideoManager for a merged recording, by reading
 * VideoManager's private mMusicPath and isMergeVideo fields through ReflectionHelpers.
 */
package com.sj.baselibrary.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.sj.baselibrary.R;
import com.valdelix.baselibrary.egl.manager.VideoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EditModeViewTest {

    @Test
    public void editModeListsTheUnpackedMusicAndArmsTheChosenOneForTheNextRecording() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditModeView view = new EditModeView(activity);
        ListView list = view.findViewById(R.id.edit_mode_music_list);

        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Melody 1", list.getAdapter().getItem(0));
        assertEquals("Melody 2", list.getAdapter().getItem(1));

        // Clicking position 1 (id 1) chooses the second entry. Its path must name a real file on
        // disk, and merging must be switched on.
        list.performItemClick(list, 1, 1);
        File chosen = new File((String) ReflectionHelpers.getField(VideoManager.getInstance(), "mMusicPath"));
        assertEquals("Melody 2.wav", chosen.getName());
        assertTrue(chosen.length() > 44);   // more than a WAV header
        assertTrue((Boolean) ReflectionHelpers.getField(VideoManager.getInstance(), "isMergeVideo"));
    }
}
