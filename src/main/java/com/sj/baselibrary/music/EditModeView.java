/*
 * Inflates a panel whose list shows the unpacked music files by display name; tapping a row passes
 * that file's absolute path to VideoManager, and the owner wires the close button through
 * setOnCloseListener.
 */
package com.sj.baselibrary.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.sj.baselibrary.R;
import com.valdelix.baselibrary.egl.manager.VideoManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 编辑模式: 列出解压好的音乐, 选中的音乐合成进下一段录像 (VideoManager.setMergeMusicPath)。
 */
public class EditModeView extends FrameLayout {

    private final ListView musicListView;
    private final View closeBtn;
    private final List<File> musicFiles;

    public EditModeView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_edit_mode, this, true);
        closeBtn = findViewById(R.id.edit_mode_close_btn);
        musicListView = findViewById(R.id.edit_mode_music_list);

        // The file list is read only once, here, so music unpacked after this view exists appears
        // only in a new view.
        musicFiles = MusicUtils.getMusicList();
        // names is built in the same order as musicFiles, so a row's position indexes the matching
        // file.
        List<String> names = new ArrayList<>();
        for (File file : musicFiles) {
            names.add(MusicUtils.getMusicName(file));
        }
        musicListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        musicListView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, names));
        musicListView.setOnItemClickListener((parent, view, position, id) ->
                VideoManager.getInstance().setMergeMusicPath(musicFiles.get(position).getAbsolutePath()));
    }

    public void setOnCloseListener(View.OnClickListener listener) {
        closeBtn.setOnClickListener(listener);
    }
}
