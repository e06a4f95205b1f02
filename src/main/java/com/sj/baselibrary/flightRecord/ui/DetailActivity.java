/*
 * Replays one recorded flight taken from the launching intent: it shows the record's summary,
 * draws the track on a map and steps through the detail samples one at a time. The current sample
 * index nowPlayIndex is shared by the seek bar listener, the play button and myHandler, and every
 * seek bar change, from a drag or from playback, goes through show() to refresh the readouts, the
 * stick indicators and the drone marker. myHandler drives playback by re-posting itself every
 * 1000/PLAY_SPEED ms, and draws the track line once, 1500 ms after setup. Compass callbacks rotate
 * the map, and the share button writes the record as JSON to a text file and offers it through a
 * chooser.
 */
package com.sj.baselibrary.flightRecord.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.sj.baselibrary.R;
import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.model.FlyDetailInfoBean;
import com.sj.baselibrary.model.FlyInfoBean;
import com.sj.baselibrary.model.LngLat;
import com.sj.baselibrary.utils.CompassUtils;
import com.sj.baselibrary.utils.ModuleUtils;
import com.sj.baselibrary.utils.SettingSPUtils;
import com.sj.baselibrary.utils.TransformationUtils;
import com.sj.baselibrary.utils.TxTUtils;
import com.sj.baselibrary.view.Custom2MapView;
import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.utils.VsFileProvider;
import com.valdelix.baselibrary.widgets.CustomButton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DetailActivity extends BaseActivity implements CompassUtils.CompassLister {


    CustomButton backBtn;
    TextView sumDistanceTv;
    TextView durationTv;
    TextView heightTv;
    TextView distanceTv;
    TextView horizontalSpeedTv;
    TextView verticalSpeedTv;
    CustomButton playBtn;
    ImageView upTv;
    ImageView downTv;
    ImageView leftRotateIv;
    ImageView rightRotateIv;
    RelativeLayout leftRockerLayout;
    ImageView fontIv;
    ImageView backIv;
    ImageView leftIv;
    ImageView rightIv;
    RelativeLayout rightRockerLayout;
    CustomButton telecontrolBtn;
    CustomButton playSpeedBtn;
    RelativeLayout infoLayout;
    CustomButton fullscreenBtn;
    CustomButton shareBtn;
    Custom2MapView mapView;
    SeekBar progressBar;

    private FlyInfoBean infoBean;
    private List<FlyDetailInfoBean> flyDetailInfoBeans;

    /**
     * Index into flyDetailInfoBeans of the sample being shown; it always mirrors the seek bar
     * progress.
     */
    private int nowPlayIndex = 0;
    /**
     * Message code for one playback tick on myHandler; STATUS_DRAW_LINE below is the code for
     * drawing the track.
     */
    private static final int STATUS_PLAY = 0;
    /**
     * Playback multiplier, cycled through 1, 2, 4 and 8 by the speed button; each tick waits
     * 1000/PLAY_SPEED ms.
     */
    private int PLAY_SPEED = 1;
    /**
     * Unit setting read once in initView and reused by show(), so a change made elsewhere only
     * takes effect when the screen is opened again.
     */
    private int unitType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        setContentView(R.layout.activity_record_detail);
        ButterKnife.bind(this);
        // The launcher must put a FlyInfoBean under "FLY_INFO"; if it is missing, infoBean is null
        // and the next line throws.
        infoBean = (FlyInfoBean) this.getIntent().getSerializableExtra("FLY_INFO");
        flyDetailInfoBeans = infoBean.getData();
        initView();
        initListener();
        progressBar.setProgress(0);
        // Registers for compass callbacks; the matching removal is in onDestroy.
        CompassUtils.getInstance().addCompassLister(this);
    }

    public void initView() {
        backBtn = findViewById(R.id.back_btn);
        sumDistanceTv = findViewById(R.id.sum_distance_tv);
        durationTv = findViewById(R.id.duration_tv);
        heightTv = findViewById(R.id.height_tv);
        distanceTv = findViewById(R.id.distance_tv);
        horizontalSpeedTv = findViewById(R.id.horizontal_speed_tv);
        verticalSpeedTv = findViewById(R.id.vertical_speed_tv);
        mapView = findViewById(R.id.map_view);
        playBtn = findViewById(R.id.play_btn);
        progressBar = findViewById(R.id.progress_bar);

        upTv = findViewById(R.id.up_tv);
        downTv = findViewById(R.id.down_tv);
        leftRotateIv = findViewById(R.id.left_rotate_iv);
        rightRotateIv = findViewById(R.id.right_rotate_iv);
        leftRockerLayout = findViewById(R.id.left_rocker_layout);
        fontIv = findViewById(R.id.font_iv);
        backIv = findViewById(R.id.back_iv);
        leftIv = findViewById(R.id.left_iv);
        rightIv = findViewById(R.id.right_iv);
        rightRockerLayout = findViewById(R.id.right_rocker_layout);

        telecontrolBtn = findViewById(R.id.telecontrol_btn);
        playSpeedBtn = findViewById(R.id.play_speed_btn);
        infoLayout = findViewById(R.id.info_layout);
        fullscreenBtn = findViewById(R.id.fullscreen_btn);
        shareBtn = findViewById(R.id.share_btn);

        // The share button is hidden when ModuleUtils reports either of the two Ruko variants and
        // shown in every other build.
        if (ModuleUtils.isRukoF11() || ModuleUtils.isRuko()) {
            shareBtn.setVisibility(View.GONE);
        } else {
            shareBtn.setVisibility(View.VISIBLE);
        }

        mapView.init(this);
        // The duration is divided by 60 before being shown with a "min" suffix, so 150 becomes
        // "2.50 min".
        double time = infoBean.getFlightDuration() / 60.0;
        durationTv.setText(String.format(Locale.getDefault(), "%.2f min", time));

        unitType = SettingSPUtils.getInstance().getUnit();
        switch (unitType) {
            case 5: // imperial units
                // Only the total distance is converted to feet here; the live readouts start at
                // zero until playback shows a sample.
                sumDistanceTv.setText(TransformationUtils.showFloat("%s ft", TransformationUtils.toFeet(infoBean.getMaxDistance())));

                heightTv.setText(TransformationUtils.showFloat("%s ft", 0f));
                distanceTv.setText(TransformationUtils.showFloat("%s ft", 0f));
                horizontalSpeedTv.setText(TransformationUtils.showFloat("%s ft/s", 0f));
                verticalSpeedTv.setText(TransformationUtils.showFloat("%s ft/s", 0f));
                break;

            case 15: // metric units with horizontal speed in km/h
                sumDistanceTv.setText(TransformationUtils.showFloat("%s m", infoBean.getMaxDistance()));

                heightTv.setText(TransformationUtils.showFloat("%s m", 0f));
                distanceTv.setText(TransformationUtils.showFloat("%s m", 0f));
                horizontalSpeedTv.setText(TransformationUtils.showFloat("%s km/h", 0f));
                verticalSpeedTv.setText(TransformationUtils.showFloat("%s m/s", 0f));

                break;

            default:
                sumDistanceTv.setText(TransformationUtils.showFloat("%s m", infoBean.getMaxDistance()));

                heightTv.setText(TransformationUtils.showFloat("%s m", 0f));
                distanceTv.setText(TransformationUtils.showFloat("%s m", 0f));
                horizontalSpeedTv.setText(TransformationUtils.showFloat("%s m/s", 0f));
                verticalSpeedTv.setText(TransformationUtils.showFloat("%s m/s", 0f));

                break;
        }

        // A maximum of size - 1 makes seek bar positions match list indices one-to-one, so a
        // flight with 10 samples uses progress 0 to 9.
        progressBar.setMax(flyDetailInfoBeans.size() - 1);
        // The tag holds the playing state that the play button and myHandler read and write; false
        // means stopped.
        playBtn.setTag(false);

        // The track is drawn once, through the handler and 1500 ms after setup, rather than in
        // this method.
        myHandler.sendEmptyMessageDelayed(STATUS_DRAW_LINE,1500);
    }

    private void initListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This fires for user drags and for setProgress calls from myHandler, so both
                // paths move nowPlayIndex and refresh the screen through show().
                nowPlayIndex = progress;
                show(nowPlayIndex);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touching the bar stops playback by dropping any pending tick and putting the
                // button back in its stopped state.
                myHandler.removeMessages(STATUS_PLAY);
                playBtn.setImageResource(R.drawable.ic_play_start);
                playBtn.setTag(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the current state, so its negation is the new one; starting sends
                // a tick at once and resumes from nowPlayIndex.
                boolean isPlaying = !(boolean) playBtn.getTag();
                if (isPlaying) {
                    playBtn.setImageResource(R.drawable.ic_play_stop);
                    myHandler.sendEmptyMessage(STATUS_PLAY);
                } else {
                    playBtn.setImageResource(R.drawable.ic_play_start);
                    myHandler.removeMessages(STATUS_PLAY);
                }
                playBtn.setTag(isPlaying);
            }
        });

        telecontrolBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both stick panels are toggled together, using the left panel's visibility as the
                // state.
                if (ViewUtils.isVisible(leftRockerLayout)) {
                    ViewUtils.gone(leftRockerLayout, rightRockerLayout);
                } else {
                    ViewUtils.visible(leftRockerLayout, rightRockerLayout);
                }
            }
        });

        playSpeedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The speed steps 1 to 2 to 4 to 8 and back to 1, which sets the tick delay to
                // 1000, 500, 250 and 125 ms; any other value also returns to 1.
                if (PLAY_SPEED == 1) {
                    PLAY_SPEED = 2;
                    playSpeedBtn.setImageResource(R.drawable.ic_speed_x2);
                } else if (PLAY_SPEED == 2) {
                    PLAY_SPEED = 4;
                    playSpeedBtn.setImageResource(R.drawable.ic_speed_x4);
                } else if (PLAY_SPEED == 4) {
                    PLAY_SPEED = 8;
                    playSpeedBtn.setImageResource(R.drawable.ic_speed_x8);
                } else {
                    PLAY_SPEED = 1;
                    playSpeedBtn.setImageResource(R.drawable.ic_speed_x1);
                }
            }
        });

        fullscreenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the info panel gives the map the whole screen, and the icon changes to
                // offer the way back.
                if (ViewUtils.isVisible(infoLayout)) {
                    infoLayout.setVisibility(View.GONE);
                    fullscreenBtn.setImageResource(R.drawable.ic_smallscreen);
                } else {
                    infoLayout.setVisibility(View.VISIBLE);
                    fullscreenBtn.setImageResource(R.drawable.ic_fullscreen);
                }
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choosing no only closes the dialog; choosing yes writes and shares the file.
                new AlertDialog.Builder(getContext())
                        .setMessage(R.string.dialog_share_title)
                        .setNegativeButton(R.string.quit_beginner_mode_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setPositiveButton(R.string.quit_beginner_mode_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The record is serialised with Gson and written to the app's
                                // external cache directory under its log date plus ".txt"; if
                                // writing throws IOException, the trace is printed and nothing is
                                // shared.
                                String str = new Gson().toJson(infoBean);
                                File file;
                                try {
                                    file = new File(getExternalCacheDir(), infoBean.getLogDate() + ".txt");
                                    TxTUtils.save(str, file);
                                    shareTxtFile(file);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .show();

            }
        });
    }

    private void show(int index) {

        // The index comes from the seek bar, whose range 0 to size - 1 keeps it inside the list.
        FlyDetailInfoBean flyDetailInfoBean = flyDetailInfoBeans.get(index);
        switch (unitType) {
            case 5: // imperial units
                heightTv.setText(TransformationUtils.showFloat("%s ft", TransformationUtils.toFeet(flyDetailInfoBean.getH())));
                distanceTv.setText(TransformationUtils.showFloat("%s ft", TransformationUtils.toFeet(flyDetailInfoBean.getD())));
                horizontalSpeedTv.setText(TransformationUtils.showFloat("%s ft/s", TransformationUtils.toFeet(flyDetailInfoBean.getHs())));
                verticalSpeedTv.setText(TransformationUtils.showFloat("%s ft/s", TransformationUtils.toFeet(flyDetailInfoBean.getVs())));
                break;

            case 15: // metric units with horizontal speed in km/h
                heightTv.setText(TransformationUtils.showFloat("%s m", flyDetailInfoBean.getH()));
                distanceTv.setText(TransformationUtils.showFloat("%s m", flyDetailInfoBean.getD()));
                horizontalSpeedTv.setText(TransformationUtils.showFloat("%s km/h", TransformationUtils.toKMH(flyDetailInfoBean.getHs())));
                verticalSpeedTv.setText(TransformationUtils.showFloat("%s m/s", flyDetailInfoBean.getVs()));
                break;

            default:
                heightTv.setText(TransformationUtils.showFloat("%s m", flyDetailInfoBean.getH()));
                distanceTv.setText(TransformationUtils.showFloat("%s m", flyDetailInfoBean.getD()));
                horizontalSpeedTv.setText(TransformationUtils.showFloat("%s m/s", flyDetailInfoBean.getHs()));
                verticalSpeedTv.setText(TransformationUtils.showFloat("%s m/s", flyDetailInfoBean.getVs()));
                break;
        }

        // Each stick flag lights its indicator only when it equals 1; any other value shows the
        // white image.
        if (flyDetailInfoBean.getUp() == 1) {
            upTv.setImageResource(R.drawable.img_rocker_up_on);
        } else {
            upTv.setImageResource(R.drawable.img_rocker_up_white);
        }
        if (flyDetailInfoBean.getDown() == 1) {
            downTv.setImageResource(R.drawable.img_rocker_down_on);
        } else {
            downTv.setImageResource(R.drawable.img_rocker_down_white);
        }
        if (flyDetailInfoBean.getLefrRotate() == 1) {
            leftRotateIv.setImageResource(R.drawable.img_rocker_left_on);
        } else {
            leftRotateIv.setImageResource(R.drawable.img_rocker_left_white);
        }
        if (flyDetailInfoBean.getRightRotate() == 1) {
            rightRotateIv.setImageResource(R.drawable.img_rocker_right_on);
        } else {
            rightRotateIv.setImageResource(R.drawable.img_rocker_right_white);
        }
        // The right stick's forward and back flags reuse the up and down images.
        if (flyDetailInfoBean.getFont() == 1) {
            fontIv.setImageResource(R.drawable.img_rocker_up_on);
        } else {
            fontIv.setImageResource(R.drawable.img_rocker_up_white);
        }
        if (flyDetailInfoBean.getBack() == 1) {
            backIv.setImageResource(R.drawable.img_rocker_down_on);
        } else {
            backIv.setImageResource(R.drawable.img_rocker_down_white);
        }
        if (flyDetailInfoBean.getLeft() == 1) {
            leftIv.setImageResource(R.drawable.img_rocker_left_on);
        } else {
            leftIv.setImageResource(R.drawable.img_rocker_left_white);
        }
        if (flyDetailInfoBean.getRight() == 1) {
            rightIv.setImageResource(R.drawable.img_rocker_right_on);
        } else {
            rightIv.setImageResource(R.drawable.img_rocker_right_white);
        }
        // A sample with a zero latitude or longitude does not move the marker, so it stays at the
        // last usable position; the readouts above are still updated.
        if (flyDetailInfoBean.getLat() == 0 || flyDetailInfoBean.getLon() == 0) {
            return;
        }
        // The longitude is passed before the latitude.
        mapView.setDroneLocation(flyDetailInfoBean.getLon(), flyDetailInfoBean.getLat(), flyDetailInfoBean.getAngle());
    }

    private static final int STATUS_DRAW_LINE = 2;

    /**
     * A Handler built without a Looper binds to the constructing thread, which here is the main
     * thread, since fields are set when the activity is created, so its callbacks can touch views.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case STATUS_PLAY:
                    // Setting the progress calls onProgressChanged, which shows that sample; the
                    // index is only then advanced for the next tick, so with 3 samples ticks show
                    // 0, 1 and 2 and the tick at 2 ends playback. The listener only fires when the
                    // progress actually changes.
                    progressBar.setProgress(nowPlayIndex);
                    if (nowPlayIndex < flyDetailInfoBeans.size() - 1) {
                        nowPlayIndex++;
                        // The next tick is scheduled with the current speed, so a speed change
                        // applies from the following step.
                        myHandler.sendEmptyMessageDelayed(STATUS_PLAY, 1000/ PLAY_SPEED);
                    } else {
                        // Moving the bar back to 0 also sets nowPlayIndex to 0 through the seek
                        // bar listener, so the next play starts from the first sample.
                        progressBar.setProgress(0);
                        progressBar.setProgress(0);
                        playBtn.setImageResource(R.drawable.ic_play_start);
                        playBtn.setTag(false);
                    }
                    break;
                case STATUS_DRAW_LINE:
                    // Samples with a zero latitude or longitude are left out of the line, the same
                    // filter that show() uses for the marker.
                    List<LngLat> lngLats = new ArrayList<>();
                    for (FlyDetailInfoBean flyDetailInfoBean : flyDetailInfoBeans) {
                        if (flyDetailInfoBean.getLat() == 0 || flyDetailInfoBean.getLon() == 0) {
                            continue;
                        }
                        lngLats.add(new LngLat(flyDetailInfoBean.getLon(), flyDetailInfoBean.getLat()));
                    }
                    mapView.showLine(lngLats);

                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The map view receives the activity's resume, pause and destroy events.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pending ticks and the delayed draw are removed first, so none of them can reach the
        // views after teardown.
        myHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        mapView.onDestroy();
        CompassUtils.getInstance().removeCompassLister(this);
    }

    @Override
    public void onOrientationChange(float orientation) {
        float value;
        // Rotation 3 is Surface.ROTATION_270; there the value is also shifted by 180, so an
        // orientation of 100 gives 10, while other rotations give 190.
        if ((((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRotation() == 3)) {
            value = (orientation + 90) % 360 - 180;
        } else {
            value = (orientation + 90) % 360;
        }
        // Guards against compass callbacks that arrive before initView has set mapView.
        if (mapView!=null){
            mapView.setOrientation((int) value);
        }
    }

    public void shareTxtFile(File file) {
        Uri uri;
        // From API 23 on, the URI comes from VsFileProvider under the authority applicationId +
        // ".fileProvider"; older versions share a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            uri = VsFileProvider.getUriForFile(SJBaseApplication.getInstance().getApplicationContext(),
                    AppUtils.getApplicationId() + ".fileProvider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("text/plain");
        // The file is sent as plain text through a system chooser titled "share".
        startActivity(Intent.createChooser(shareIntent, "share"));
    }
}
