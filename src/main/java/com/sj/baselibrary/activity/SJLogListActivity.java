/*
 * Lists log files and lets the user share or view each one. onCreate only schedules a message; 1.5
 * seconds later the handler inflates the layout, merges files from LogManager and SJBinUtils,
 * sorts them newest first where List.sort exists, and hands the list to MyAdapter. Each row shares
 * its file on tap and opens it in LookTextActivity on long press, optionally behind a date-based
 * password.
 */
package com.sj.baselibrary.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sj.baselibrary.R;
import com.sj.baselibrary.utils.SJBinUtils;
import com.valdelix.baselibrary.activity.LookTextActivity;
import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.widgets.PasswordDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SJLogListActivity extends BaseActivity{

    private TextView done;
    private RecyclerView contentPv;
    /**
     * Filled once in the handler; the adapter holds this same list instance.
     */
    private List<File> logFiles;
    private Button deleteBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fullscreen is requested before super.onCreate, ahead of any content view.
        setFullscreen();
        super.onCreate(savedInstanceState);
        // No content view is set here; until the delayed message runs, the screen has no layout
        // and the view fields are null.
        myHandler.sendEmptyMessageDelayed(0, 1500);
    }

    /**
     * Created with the looper of the thread that constructs the activity, so handleMessage runs
     * there and may touch views; returning false lets the message fall through to the handler's
     * own empty handleMessage.
     */
    private Handler myHandler = new Handler(new Handler.Callback() {
        @SuppressLint("NewApi")
        @Override
        public boolean handleMessage(Message msg) {
            setContentView(R.layout.activity_log_list);
            deleteBtn = findViewById(R.id.delete_btn);
            contentPv = findViewById(R.id.content_pv);
            done = findViewById(R.id.done);
            logFiles = new ArrayList<>();
            contentPv.setLayoutManager(new LinearLayoutManager(getContext()));
            File[] files = LogManager.getInstance().getFiles();
            // LogManager's files come first, then SJBinUtils's; this is the order shown when no
            // sort is applied.
            logFiles.addAll(Arrays.asList(files));
            logFiles.addAll(Arrays.asList(SJBinUtils.getFiles()));
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // List.sort needs API 24; on older versions the merged order is kept.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                logFiles.sort(new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        // Only the sign of the long difference is used, avoiding an int cast that
                        // could overflow; o1 at 2000 ms and o2 at 1000 ms gives 1000, returns -1,
                        // so the newer o1 comes first.
                        long result = o1.lastModified() - o2.lastModified();
                        if (result > 0) {
                            return -1;
                        } else if (result == 0) {
                            return 0;
                        } else {
                            return 1;
                        }
                    }
                });
            }
            contentPv.setAdapter(new MyAdapter(logFiles));
            // The delete button is always hidden on this screen.
            deleteBtn.setVisibility(View.GONE);
            return false;
        }
    });

    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        private List<File> files;

        public MyAdapter(List<File> files) {
            this.files = files;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Rows are inflated with attachToRoot false so the RecyclerView attaches them itself.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_record_log, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            final File file = files.get(position);
            String fileName = file.getName();
            holder.nameTv.setText(fileName);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every file is shared as application/zip whatever its extension.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.setType("application/zip");
                    // From API 23 the file goes through a FileProvider whose authority is the
                    // application id plus ".fileProvider", which must match a provider declared
                    // for the app; the read grant lets the receiving app open it. Older versions
                    // pass a plain file URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Uri apkUri = FileProvider.getUriForFile(SJLogListActivity.this, AppUtils.getApplicationId() + ".fileProvider", file);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, apkUri);
                    } else {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    }
                    startActivity(Intent.createChooser(shareIntent, "share"));
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // With the flag set, the input must equal today's month and day as MMdd, so 7
                    // March gives "0307"; any other input opens nothing.
                    if (ConfigureInfo.LOG_SHOW_PASSWORD) {
                        final PasswordDialog passwordDialog = new PasswordDialog(getContext());
                        passwordDialog.setOnInputListener(new PasswordDialog.OnInputListener() {
                            @Override
                            public void onInput(String inputStr) {
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMdd", Locale.ENGLISH);
                                String key = simpleDateFormat.format(new Date());
                                if (key.equals(inputStr)) {
                                    startActivity(LookTextActivity.intent(getContext(), file.getPath()));
                                }
                            }
                        }).show();
                    } else {
                        startActivity(LookTextActivity.intent(getContext(), file.getPath()));
                    }
                    // Returning true consumes the long press so the tap listener does not also
                    // fire.
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return files.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            TextView nameTv;
            /**
             * Keeps its own reference to the row view for the listeners set in onBindViewHolder.
             */
            View itemView;
            public MyViewHolder(View itemView) {
                super(itemView);
                nameTv = itemView.findViewById(R.id.name_tv);
                this.itemView = itemView;
            }
        }
    }

    /**
     * Maps the extension taken from the URL to a MIME type through MimeTypeMap; an unknown or
     * missing extension yields null.
     */
    private String getMimeType(String url) {
        //创建单例对象
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        //将扩展名转换成mime类型
        return mimeTypeMap.getMimeTypeFromExtension(extension);
    }

}
