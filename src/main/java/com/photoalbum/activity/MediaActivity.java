/*
 * Shows a four-column grid of the photos and videos in the folder passed in the launching intent,
 * then any remote thumbnails that a subclass adds through addRemoteMedia when Setting asks for the
 * remote album. Tapping a photo loads it into an in-screen preview overlay. Tapping a video starts
 * either the activity class stored in Setting or a system viewer through a FileProvider content
 * URI. The adapter keeps local files and the remote name/thumbnail pairs in separate lists and
 * indexes them as one run, local files first. Setting's locale is applied before the base context
 * attaches, so it has to be set before the activity starts.
 */
package com.photoalbum.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.photoalbum.entity.Setting;
import com.valdelix.baselibrary.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 相册：列出目录下的照片和视频（新的在前），点照片查看，点视频交给 Setting.mp4 指定的界面播放；
 * Setting.showRemoteAlbum 时其后是设备端的文件（缩略图）
 */
public class MediaActivity extends Activity {

    /**
     * Extra key for the folder path; if it is absent, listMedia receives null and the grid starts
     * empty.
     */
    public static final String MEDIA_PATH = "MEDIA_PATH";
    /**
     * Extra key holding the fully qualified class name that intent(...) writes and onBackPressed
     * later resolves.
     */
    public static final String RETURN_ACTIVITY = "RETURN_ACTIVITY";

    /**
     * Read from RETURN_ACTIVITY in onCreate; null leaves back with its default behaviour.
     */
    private String returnActivity;
    private MediaAdapter adapter;
    private TextView emptyTv;
    private View previewLayout;
    private ImageView previewIv;
    private TextView previewNameTv;

    /**
     * Overload with no return activity, so back simply closes the album.
     */
    public static Intent intent(Context context, String path) {
        return intent(context, null, path);
    }

    /**
     * returnActivity: the screen back returns to, or null to simply close the album.
     */
    public static Intent intent(Context context, Class<? extends Activity> returnActivity, String path) {
        Intent i = new Intent(context, MediaActivity.class);
        i.putExtra(MEDIA_PATH, path);
        if (returnActivity != null) {
            // Only the class name is stored; onBackPressed resolves it with setClassName against
            // this app's package.
            i.putExtra(RETURN_ACTIVITY, returnActivity.getName());
        }
        return i;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // 相册语言：Setting 没有设置时跟随系统
        Locale locale = Setting.getInstance().getLocale();
        if (locale != null) {
            // Copies the base configuration so only the locale changes and the original object is
            // left as it was.
            Configuration configuration = new Configuration(newBase.getResources().getConfiguration());
            configuration.setLocale(locale);
            // Resources resolved through the new context, including setContentView's layout, use
            // the chosen locale.
            newBase = newBase.createConfigurationContext(configuration);
        }
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);
        returnActivity = getIntent().getStringExtra(RETURN_ACTIVITY);
        emptyTv = findViewById(R.id.empty_tv);
        previewLayout = findViewById(R.id.preview_layout);
        previewIv = findViewById(R.id.preview_iv);
        previewNameTv = findViewById(R.id.preview_name_tv);
        RecyclerView mediaRv = findViewById(R.id.media_rv);
        mediaRv.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new MediaAdapter();
        mediaRv.setAdapter(adapter);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        previewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the overlay closes the preview, matching the first branch of
                // onBackPressed.
                previewLayout.setVisibility(View.GONE);
            }
        });

        // The folder is read on the calling main thread during onCreate, before any remote items
        // are requested.
        List<File> files = listMedia(getIntent().getStringExtra(MEDIA_PATH));
        adapter.files.addAll(files);
        adapter.notifyDataSetChanged();
        // Decided from local files alone; addRemoteMedia hides the message later if remote items
        // arrive.
        emptyTv.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
        if (Setting.getInstance().isShowRemoteAlbum()) {
            loadRemoteMedia();
        }
    }

    /**
     * 设备端相册：子类列出设备上的文件，取到缩略图后调 addRemoteMedia
     */
    protected void loadRemoteMedia() {
    }

    /**
     * 设备上的一个文件，以缩略图列在本地文件之后（主线程调用）
     */
    protected void addRemoteMedia(String name, Bitmap thumbnail) {
        // bindRemote reads both lists at one index, so the name and the thumbnail must be added
        // together to keep them aligned.
        adapter.remoteNames.add(name);
        adapter.remoteThumbs.add(thumbnail);
        // The new item is the last position: with 3 local files and 1 remote entry, the count
        // becomes 5 and position 4 is inserted.
        adapter.notifyItemInserted(adapter.getItemCount() - 1);
        emptyTv.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // An open preview takes the first back press, so back never leaves the screen while a
        // photo is shown.
        if (previewLayout.getVisibility() == View.VISIBLE) {
            previewLayout.setVisibility(View.GONE);
            return;
        }
        if (returnActivity != null) {
            Intent intent = new Intent();
            intent.setClassName(this, returnActivity);
            startActivity(intent);
            // Finishing removes the album from the stack after the return screen is started.
            finish();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Photos (jpg, jpeg, png) and videos (mp4) directly in the folder, any case, empty files left out, newest first.
     * A missing folder gives an empty list.
     */
    static List<File> listMedia(String path) {
        List<File> media = new ArrayList<>();
        // listFiles returns null for a missing path, a non-directory or an I/O error, and a null
        // path is mapped to null here, so all four cases give an empty list.
        File[] files = path == null ? null : new File(path).listFiles();
        if (files == null) {
            return media;
        }
        for (File file : files) {
            // Directories and zero-length files are skipped; only the name extension decides
            // whether a file is a photo or a video.
            if (file.isFile() && file.length() > 0 && (isImage(file) || isVideo(file))) {
                media.add(file);
            }
        }
        Collections.sort(media, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                // The arguments are swapped to sort descending: a file modified at 2000 comes
                // before one modified at 1000.
                return Long.compare(o2.lastModified(), o1.lastModified());
            }
        });
        return media;
    }

    protected static boolean isImage(File file) {
        // Locale.ENGLISH keeps the lowercasing independent of the device language, so "IMG.JPG"
        // matches ".jpg" on every device.
        String name = file.getName().toLowerCase(Locale.ENGLISH);
        return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
    }

    protected static boolean isVideo(File file) {
        return file.getName().toLowerCase(Locale.ENGLISH).endsWith(".mp4");
    }

    private void showPhoto(File file) {
        Glide.with(this).load(file).into(previewIv);
        previewNameTv.setText(file.getName());
        previewLayout.setVisibility(View.VISIBLE);
    }

    private void playVideo(File file) {
        // A null value means no activity was configured, which selects the system-viewer branch.
        Class<? extends Activity> player = Setting.getInstance().getMp4();
        Intent intent;
        if (player != null) {
            intent = new Intent(this, player);
            // The chosen activity receives a plain file URI with the MP4 type.
            intent.setDataAndType(Uri.fromFile(file), "video/mp4");
        } else {
            // 没有指定播放界面时交给系统播放器
            intent = new Intent(Intent.ACTION_VIEW);
            // The authority is the package name plus ".fileProvider". A provider with that
            // authority must be declared for the file's path, or getUriForFile throws
            // IllegalArgumentException.
            intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file), "video/mp4");
            // Lets the receiving viewer read the content URI without storage permission of its
            // own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivity(intent);
    }

    class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaHolder> {

        /**
         * Local files, in listMedia order; they occupy positions 0 to size-1.
         */
        final List<File> files = new ArrayList<>();
        /**
         * Parallel to remoteThumbs: index i of each list describes the same remote item.
         */
        final List<String> remoteNames = new ArrayList<>();
        final List<Bitmap> remoteThumbs = new ArrayList<>();

        @NonNull
        @Override
        public MediaHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media, parent, false);
            return new MediaHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MediaHolder holder, int position) {
            // Positions past the local files map to remote entries: with 5 local files, position 7
            // reads remote index 2.
            if (position >= files.size()) {
                bindRemote(holder, position - files.size());
                return;
            }
            final File file = files.get(position);
            final boolean video = isVideo(file);
            Glide.with(MediaActivity.this).load(file).into(holder.thumbIv);
            holder.nameTv.setText(file.getName());
            holder.videoTv.setVisibility(video ? View.VISIBLE : View.GONE);
            // A fresh listener on each bind captures this row's file, because holders are recycled
            // for other positions.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (video) {
                        playVideo(file);
                    } else {
                        showPhoto(file);
                    }
                }
            });
        }

        private void bindRemote(MediaHolder holder, int index) {
            // Clears any Glide request still pending on this recycled view, so a late local load
            // cannot replace the remote bitmap.
            Glide.with(MediaActivity.this).clear(holder.thumbIv);
            holder.thumbIv.setImageBitmap(remoteThumbs.get(index));
            holder.nameTv.setText(remoteNames.get(index));
            // The video badge is decided from the remote name's extension alone.
            holder.videoTv.setVisibility(isVideo(new File(remoteNames.get(index))) ? View.VISIBLE : View.GONE);
            // Remote items do nothing on tap; clearing removes a listener left on this holder by a
            // local row.
            holder.itemView.setOnClickListener(null);
        }

        @Override
        public int getItemCount() {
            return files.size() + remoteNames.size();
        }

        class MediaHolder extends RecyclerView.ViewHolder {
            ImageView thumbIv;
            TextView nameTv;
            TextView videoTv;

            MediaHolder(View itemView) {
                super(itemView);
                thumbIv = itemView.findViewById(R.id.thumb_iv);
                nameTv = itemView.findViewById(R.id.name_tv);
                videoTv = itemView.findViewById(R.id.video_tv);
            }
        }
    }
}
