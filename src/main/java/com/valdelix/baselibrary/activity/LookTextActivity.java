/*
 * Shows a text file named by the FILE_PATH intent extra and offers a button that shares that file
 * through the system chooser. Files whose size, as measured by FileUtils.getFileOrFilesSize in
 * unit 3, exceeds 100 are not read, and a toast shows the size instead. Smaller files are read on
 * a background thread in batches of 50 lines, and each batch is handed to mHandler, which appends
 * it to the TextView on the main thread. onDestroy closes the input stream if the activity is
 * destroyed while reading is still in progress.
 */
package com.valdelix.baselibrary.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.valdelix.baselibrary.R;
import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.FileUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.widgets.CustomButton;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.Executors;

/**
 * 文件浏览
 */
public class LookTextActivity extends BaseActivity {
    private static final int NOTICE_UPDATE_DATA = 1;
    /**
     * Kept as a field rather than a local so that onDestroy can close it.
     */
    private FileInputStream inputStream = null;
    // 是否正在读取
    private boolean isReader = false;
    private TextView contentTv;
    private ImageView btnBack;
    private CustomButton shareBtn;

    /**
     * Builds the intent that launches this screen; onCreate reads the path back from the same
     * FILE_PATH key.
     */
    public static Intent intent(Context context, String path) {
        Intent intent = new Intent(context, LookTextActivity.class);
        intent.putExtra("FILE_PATH", path);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        setContentView(R.layout.activity_look_text);
        Intent intent = getIntent();
        String filePath = intent.getStringExtra("FILE_PATH");
        // The FILE_PATH extra must be present, because a null path makes the File constructor
        // throw NullPointerException.
        File file = new File(filePath);
        contentTv = (TextView) findViewById(R.id.content_tv);
        btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(view -> finish());
        shareBtn = (CustomButton) findViewById(R.id.share_btn);
        shareBtn.setOnClickListener(view -> {
            Intent shareFileIntent = new Intent(Intent.ACTION_SEND);
            shareFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The MIME type is set to zip whatever the file actually contains.
            shareFileIntent.setType("application/zip");
            //Android6.0 及以上通过 FileProvider 进行文件共享
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The authority must match a FileProvider declared for the app, otherwise
                // getUriForFile throws IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(LookTextActivity.this,
                        AppUtils.getApplicationId() + ".fileProvider", file);
                shareFileIntent.putExtra(Intent.EXTRA_STREAM, uri);
            } else {
                shareFileIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            startActivity(Intent.createChooser(shareFileIntent, "share"));
        });

        double size = FileUtils.getFileOrFilesSize(filePath, 3);
        // The button stays usable even for oversized files; only the on-screen display is skipped.
        if (size > 100) {
            Toast.makeText(this, String.format(Locale.ENGLISH, getString(R.string.exceeding_log), size), Toast.LENGTH_SHORT).show();
        } else {
            loadingContent(file);
        }
    }

    /**
     * 加载内容
     */
    public void loadingContent(File file) {
        isReader = true;
        showCheckDialog(true, "loading...");
        // Each call creates a new cached pool, and the read runs off the main thread.
        Executors.newCachedThreadPool().submit(() -> {
            try {
                inputStream = new FileInputStream(file);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                String line;
                StringBuilder text = new StringBuilder();
                int lines = 0;
                while ((line = bufferedReader.readLine()) != null) {
                    text.append(line).append("\n");
                    lines++;
                    // Every 50 lines a snapshot of the buffer is sent and the buffer is cleared,
                    // so 120 lines arrive as 50 and 50, and the last 20 are sent after the loop.
                    if (lines % 50 == 0) {
                        mHandler.sendMessage(mHandler.obtainMessage(NOTICE_UPDATE_DATA, text.toString()));
                        text.setLength(0);
                    }
                }
                // The dialog closes before the final partial batch is posted, so the last lines
                // may show up just after it disappears.
                dismissCheckDialog();
                if (text.length() > 0) {
                    Message message = new Message();
                    message.obj = text.toString();
                    message.what = NOTICE_UPDATE_DATA;
                    mHandler.sendMessage(message);
                }
                bufferedReader.close();
                inputStream.close();
            } catch (IOException e) {
                LogUtils.e(e.getMessage());
                dismissCheckDialog();
                // This runs on the worker thread, so the toast is posted to mHandler to show it on
                // the main thread.
                mHandler.post(() -> Toast.makeText(LookTextActivity.this, "load failed", Toast.LENGTH_SHORT).show());
            }
        });
    }

    /**
     * Created during activity construction with no Looper argument, so it binds to the main
     * thread's looper, and appends to the TextView run there.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == NOTICE_UPDATE_DATA) {
                String log = (String) msg.obj;
                contentTv.append(log);
            }
            // Returning false also lets the Handler's own handleMessage run, which does nothing
            // here.
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isReader = false;
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The field is cleared even if close fails, so the stream is not closed a second
                // time.
                inputStream = null;
            }
        }

    }
}
