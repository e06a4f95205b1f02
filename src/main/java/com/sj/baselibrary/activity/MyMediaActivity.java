/*
 * Adds an email-offer button on top of the inherited media screen and fills the remote part of the
 * album from the connected device. onCreate overlays the button, and its visibility depends on
 * isShowEmail plus two counters kept in SettingSPUtils: how often the button was shown and how
 * often it was clicked. A click opens a confirm dialog whose positive choice hands off to
 * composeEmail. loadRemoteMedia lists media names over FTP on a worker thread, then passes them to
 * RemoteThmHelper, whose thumbnails are decoded and added on the UI thread.
 */
package com.sj.baselibrary.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.photoalbum.activity.MediaActivity;
import com.sj.baselibrary.R;
import com.sj.baselibrary.utils.FtpUtils;
import com.sj.baselibrary.utils.SettingSPUtils;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.hisi.RemoteThmHelper;
import com.valdelix.baselibrary.listeners.OnRemoteThmListener;
import com.valdelix.baselibrary.model.Country;
import com.valdelix.baselibrary.utils.LocationUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ReverseGeocodingUtils;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.CustomButton;

import org.apache.commons.net.ftp.FTPFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 在 MediaActivity 上添加一个发邮件按钮
 */
public class MyMediaActivity extends MediaActivity{

    /**
     * Copy of the stored click count; loaded in onCreate when the location and language check
     * passes, then incremented and written back on each click.
     */
    private int clickCount = 0;

    /**
     * Builds a launch intent with no return activity by delegating to the three-argument overload
     * with null.
     */
    public static Intent intent(Context context, String fileList) {
        return intent(context, null, fileList);
    }

    /**
     * The media list string goes under the MEDIA_PATH extra; RETURN_ACTIVITY holds the class name
     * only when returnActivity is non-null, so readers of that extra must handle its absence.
     */
    public static Intent intent(Context context, Class<? extends Activity> returnActivity, String fileList) {
        Intent i = new Intent(context, MyMediaActivity.class);
        i.putExtra("MEDIA_PATH", fileList);
        if (returnActivity != null) {
            i.putExtra("RETURN_ACTIVITY", returnActivity.getName());
        }
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // android.R.id.content is a FrameLayout, which is why FrameLayout.LayoutParams is used;
        // the button is added last so it draws above the inherited layout, offset 60dp from the
        // left edge.
        ViewGroup contentView = findViewById(android.R.id.content);
        final CustomButton imageButton = new CustomButton(this);
        imageButton.setImageResource(R.drawable.ic_start_email);
        imageButton.setBackground(null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = ViewUtils.dp2px(this, 60);
        contentView.addView(imageButton, layoutParams);
        if (isShowEmail()) {
            int showEmailCount = SettingSPUtils.getInstance().getShowEmailCount();
            clickCount = SettingSPUtils.getInstance().getClickEmailCount();
            // The button shows at most 10 times and stops after 5 clicks: with 9 stored shows and
            // 2 clicks it appears and the show count becomes 10, so the next launch hides it.
            if (showEmailCount < 10 && clickCount < 5) {
                imageButton.setVisibility(View.VISIBLE);
                //记录显示的次数
                SettingSPUtils.getInstance().setShowEmailCount(showEmailCount + 1);
            } else {
                imageButton.setVisibility(View.GONE);
            }
        } else {
            imageButton.setVisibility(View.GONE);
        }
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pre-increment so the stored value includes this click; on reaching 5 the button
                // hides at once instead of waiting for the next launch.
                SettingSPUtils.getInstance().setClickEmailCount(++clickCount);
                if (clickCount >= 5) {
                    imageButton.setVisibility(View.GONE);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(MyMediaActivity.this);
                builder.setMessage("To CLAIM it, send \"FREE BATTERY \" to us.");
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        composeEmail(new String[]{"battery@support.example"}, "FREE BATTERY");
                    }
                });
                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * 连着飞机时：相机存储里的照片和视频（FTP 列表），缩略图从飞机的缩略图端口取
     */
    @Override
    protected void loadRemoteMedia() {
        // Without a connected device there is no remote media, so nothing is loaded.
        if (!BaseApplication.getInstance().hasDevice()) {
            return;
        }
        // FTP listing and thumbnail work run off the UI thread, on a thread named remote-album.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> names = new ArrayList<>();
                FtpUtils ftpUtils = new FtpUtils();
                // If the connection fails, names stays empty and RemoteThmHelper is still started
                // with the empty list.
                if (ftpUtils.connect()) {
                    for (FTPFile file : ftpUtils.getAllFile("")) {
                        // Only regular files whose name isImage or isVideo accepts are kept; the
                        // File is built just to pass the name to those checks, and only the root
                        // listing is scanned.
                        if (file.isFile() && (isImage(new File(file.getName())) || isVideo(new File(file.getName())))) {
                            names.add(file.getName());
                        }
                    }
                    // The FTP session is closed before thumbnails are fetched, since
                    // RemoteThmHelper fetches them on its own.
                    ftpUtils.disconnect();
                }
                RemoteThmHelper.start(names, new OnRemoteThmListener() {
                    @Override
                    public void onProgress(int percent) {
                    }

                    @Override
                    public void onSuccess(final String thmName, final byte[] image) {
                        // Decoding and addRemoteMedia both happen inside runOnUiThread, so the
                        // album is only touched from the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                addRemoteMedia(thmName, BitmapFactory.decodeByteArray(image, 0, image.length));
                            }
                        });
                    }

                    @Override
                    public void onFail(String reason) {
                        // A failure is only logged; thumbnails already added stay in place.
                        LogUtils.e("设备端缩略图 " + reason);
                    }
                });
            }
        }, "remote-album").start();
    }

    public void composeEmail(String[] addresses, String subject) {
        // ACTION_SENDTO with an empty mailto URI leaves recipients and subject to the extras.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_EMAIL, addresses);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // When no app handles mailto, the exception is caught and logged, so the click leaves the
        // screen unchanged.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.e("no email app " + e.getMessage());
        }
    }

    /**
     * 根据位置、语言判断是否展示发邮件入口
     */
    private boolean isShowEmail() {
        LocationUtils locationUtils = new LocationUtils(this);
        // Only the last known fix is used; with no fix yet, or no country from reverse geocoding,
        // the entry stays hidden.
        Location location = locationUtils.getLastKnownLocation();
        boolean isShowEmail = false;
        if (location != null) {
            Country country = ReverseGeocodingUtils.getCountry(this, location);
            if (country != null) {
                String country_id = country.getId().toLowerCase();
                Locale locale = Locale.getDefault();
                // Both must hold: the lower-cased country id is not "cn" and the default language
                // contains "en"; "en" with "us" shows the entry, while "en" with "cn" or "fr" with
                // "us" does not.
                if (!"cn".equals(country_id) && locale.getLanguage().contains("en")) {
                    //海外定位成功并且语言为英文
                    isShowEmail = true;
                }
            }
        }
        return isShowEmail;
    }
}
