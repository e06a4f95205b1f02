/*
 * Runs the app's welcome screen. A self-rescheduling Handler refreshes the version and firmware
 * labels about once a second. While a device is connected, it also chooses the product name, drone
 * type and picture from the detected protocol and model. Button taps open the other screens, some
 * only after runtime permissions are granted. Tapping the product name opens a lazily built popup
 * for choosing the product by hand, which sets the same protocol, type and picture. Nine quick
 * taps on the version area open a log list.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.Manifest;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sj.baselibrary.activity.MyMediaActivity;
import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.model.ProtocolEnum;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.sj.baselibrary.activity.SJLogListActivity;
import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * 系统欢迎界面
 */
public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message code for the polling loop; it only has to differ from any other code this handler
     * might receive.
     */
    private final static int GET_PLAY_INFO = 2017;

    /**
     * Display names indexed by drone type: entry i goes with DRONE_TYPE i both in the handler and
     * in the product_item click case, so reordering them changes which type a name selects.
     */
    private final static String[] PRODUCTS_NMAE = {"ZXP-ASC", "ZXP-LEVION", "ZXMP-ESEN", "ZXMP-VISION"};
    @BindView(R.id.product_name_tv)
    TextView productNameTv;
    /**
     * Source of the popup rows; each entry becomes a row tag that product_item compares against
     * PRODUCTS_NMAE, so an entry missing from that array would only change the label text.
     */
    static private String[] products = {"ZXP-ASC", "ZXP-LEVION", "ZXMP-ESEN", "ZXMP-VISION"};
    @BindView(R.id.version_tv_layout)
    LinearLayout versionLayout;
    @BindView(R.id.version_tv)
    TextView versionTv;
    @BindView(R.id.version_tv_dev)
    TextView versionDev;
    @BindView(R.id.version_tv_firmwarever)
    TextView versionFirm;
    @BindView(R.id.product_iv)
    ImageView productIv;
    @BindView(R.id.quick_start_btn)
    CustomButton quickStartBtn;
    @BindView(R.id.control_btn)
    CustomButton controlBtn;
    @BindView(R.id.learn_btn)
    CustomButton learnBtn;
    @BindView(R.id.album_btn)
    CustomButton albumBtn;
    @BindView(R.id.support_btn)
    CustomButton supportBtn;
    @BindView(R.id.product_number)
    ImageView productNum;

    /**
     * Built on the first tap of the product name and reused for every later tap.
     */
    private PopupWindow productSelectPw;
    private String text = "";
    /**
     * Time of the previous tap on the version area, used to measure the gap to the next tap;
     * starting at 0 makes the first tap always count as a new burst.
     */
    private long clickTime = 0;
    private int clickCount = 0;
    private boolean getPlaneV = false;

    /**
     * Handles only GET_PLAY_INFO, and each run posts the next one, so the loop keeps going from
     * onCreate until onDestroy clears the queue.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == GET_PLAY_INFO) {
                versionTv.setText("AppVer:2.1.5");
                // Firmware text is only replaced once a non-empty value is known; until then the
                // label keeps its layout text.
                if (PlayInfo.firmwareVer != null && !PlayInfo.firmwareVer.isEmpty())
                    versionFirm.setText("FirmwareVer:" + PlayInfo.firmwareVer);
                // Rescheduled before the device check, so polling continues even while no device
                // is connected.
                myHandler.sendEmptyMessageDelayed(GET_PLAY_INFO, 1000);
                // Detection only overrides the label when a device is present, so a manual pick
                // from the popup is overwritten on the next tick while a device is connected. Here
                // the type is written through SJBaseApplication, while the popup and the learn
                // button use MyApplication.DRONE_TYPE.
                if (MyApplication.getInstance().hasDevice()) {
                    if (SJBaseApplication.protocol == ProtocolEnum.SJ) {
                        productNameTv.setText(PRODUCTS_NMAE[0]);
                        SJBaseApplication.DRONE_TYPE = 0;
                        productNum.setImageResource(R.drawable.bg_welcome);
                    } else if (SJBaseApplication.protocol == ProtocolEnum.HACK_FLY) {
                        // For HACK_FLY, an F5003 gives type 1; an F5009 whose PlayInfo reports
                        // Hisi gives type 3; any other HACK_FLY device, including an F5009 without
                        // Hisi, falls to type 2. Protocols other than SJ and HACK_FLY leave the
                        // screen unchanged.
                        if (SJBaseApplication.isF5003()) {
                            productNameTv.setText(PRODUCTS_NMAE[1]);
                            SJBaseApplication.DRONE_TYPE = 1;
                            productNum.setImageResource(R.drawable.bg_welcome_f5);
                        } else if (SJBaseApplication.isF5009() && PlayInfo.isHisi()) {
                            productNameTv.setText(PRODUCTS_NMAE[3]);
                            SJBaseApplication.DRONE_TYPE = 3;
                            productNum.setImageResource(R.drawable.bg_welcome_f5009r);
                        } else {
                            productNameTv.setText(PRODUCTS_NMAE[2]);
                            SJBaseApplication.DRONE_TYPE = 2;
                            productNum.setImageResource(R.drawable.bg_welcome_f5009);
                        }
                    }
                }
            }
        }
    };

    /**
     * Views must be bound before the listeners are attached, and the first poll runs after 500 ms,
     * then every 1000 ms. The quick start button gets a listener but is hidden at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        setContentView(R.layout.activity_welcome);
        ButterKnife.bind(this);
        productNameTv.setOnClickListener(this);
        quickStartBtn.setOnClickListener(this);
        controlBtn.setOnClickListener(this);
        learnBtn.setOnClickListener(this);
        albumBtn.setOnClickListener(this);
        supportBtn.setOnClickListener(this);
        productIv.setOnClickListener(this);
        versionLayout.setOnClickListener(this);
        myHandler.sendEmptyMessageDelayed(GET_PLAY_INFO, 500);
        quickStartBtn.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops the application's analysis listener while this screen is not in the foreground.
        MyApplication.getInstance().setAnalysisListener(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.quick_start_btn:
                if (SJBaseApplication.protocol == ProtocolEnum.HACK_FLY) {
                    startActivity(SupportItemActivity.class);
                } else {
                    startActivity(QuickStartActivity.class);
                }
                break;
            // Drone types 0 and 1 share one tutorial video and type 2 has another, with the host
            // chosen by whether the device language is Chinese. Type 3 and any other value give an
            // empty URL, so the tap does nothing.
            case R.id.learn_btn:
                String url;
                switch (MyApplication.DRONE_TYPE) {
                    case 0:
                    case 1:
                        if (AppUtils.isChinese()) {
                            url = "http://player.youku.com/embed/XMzk4MjI1NTg5Mg";
                        } else {
                            url = "https://www.youtube.com/embed/EFT-kQPemF8";
                        }
                        break;
                    case 2:
                        if (AppUtils.isChinese()) {
                            url = "http://player.youku.com/embed/XMzk4MjI0OTI3Ng";
                        } else {
                            url = "https://www.youtube.com/embed/n939htf_CLc";
                        }
                        break;
                    default:
                        url = "";
                        break;
                }
                if (!ObjectUtils.isEmpty(url)) {
                    startActivity(WebVideoActivity.intent(getContext(), url));
                }
                break;
            case R.id.album_btn:
                // Disabled so repeated taps cannot stack permission requests. onStart enables it
                // again when the screen is shown anew.
                albumBtn.setEnabled(false);
                // On API 33 and later, the per-media read permissions replace the old storage
                // permissions. RxPermissions emits true only when every requested permission is
                // granted.
                if (Build.VERSION.SDK_INT >= 33) {
                    new RxPermissions(this)
                            .request(
                                    Manifest.permission.READ_MEDIA_IMAGES,
                                    Manifest.permission.READ_MEDIA_VIDEO,
                                    Manifest.permission.RECORD_AUDIO
                            )
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) throws Exception {
                                    LogUtils.i(aBoolean);
                                    if (aBoolean) {
                                        // The save path must be initialised before SAVE_PATH is
                                        // read and passed to the media screen.
                                        MyApplication.getInstance().initMainSaveFilePath();
                                        startActivity(MyMediaActivity.intent(getContext(), MyApplication.SAVE_PATH));
                                    } else {
                                        Toast.makeText(getContext(), getString(R.string.error_permissions), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    LogUtils.e(throwable);
                                    Toast.makeText(getContext(), getString(R.string.error_permissions), Toast.LENGTH_LONG).show();
                                }
                            });
                } else {
                    // Before API 33, the storage read and write permissions cover the media
                    // folder.
                    new RxPermissions(this)
                            .request(
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) throws Exception {
                                    LogUtils.i(aBoolean);
                                    if (aBoolean) {
                                        MyApplication.getInstance().initMainSaveFilePath();
                                        startActivity(MyMediaActivity.intent(getContext(), MyApplication.SAVE_PATH));
                                    } else {
                                        Toast.makeText(getContext(), getString(R.string.error_permissions), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    LogUtils.e(throwable);
                                    Toast.makeText(getContext(), getString(R.string.error_permissions), Toast.LENGTH_LONG).show();
                                }
                            });
                }
                break;

            case R.id.control_btn:
                // Same guard as the album button. The control screen also needs audio and both
                // location permissions, so a refusal of any of them blocks it.
                controlBtn.setEnabled(false);
                if (Build.VERSION.SDK_INT >= 33) {
                    new RxPermissions(this)
                            .request(
                                    Manifest.permission.READ_MEDIA_IMAGES,
                                    Manifest.permission.READ_MEDIA_VIDEO,
                                    Manifest.permission.READ_MEDIA_AUDIO,
                                    Manifest.permission.RECORD_AUDIO,
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION
                            )
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) {
                                    LogUtils.i(aBoolean);
                                    if (aBoolean) {
                                        MyApplication.getInstance().initMainSaveFilePath();
                                        // The protocol picks the control screen: HACK_FLY devices
                                        // get ControlHyActivity, everything else ControlActivity.
                                        if (SJBaseApplication.protocol == ProtocolEnum.HACK_FLY) {
                                            startActivity(ControlHyActivity.class);
                                        } else {
                                            startActivity(ControlActivity.class);
                                        }
                                    } else {
                                        showToast(R.string.error_permissions);
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {
                                    LogUtils.e(throwable);
                                    showToast(R.string.error_permissions);
                                }
                            });
                } else {
                    // Pre-33 variant with the storage permissions in place of the media ones.
                    new RxPermissions(this)
                            .request(
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.RECORD_AUDIO,
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION
                            )
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) {
                                    LogUtils.i(aBoolean);
                                    if (aBoolean) {
                                        MyApplication.getInstance().initMainSaveFilePath();
                                        if (SJBaseApplication.protocol == ProtocolEnum.HACK_FLY) {
                                            startActivity(ControlHyActivity.class);
                                        } else {
                                            startActivity(ControlActivity.class);
                                        }
                                    } else {
                                        showToast(R.string.error_permissions);
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {
                                    LogUtils.e(throwable);
                                    showToast(R.string.error_permissions);
                                }
                            });
                }


                break;
            case R.id.support_btn:
                // Only HACK_FLY products respond to this button; for other protocols the tap is
                // ignored.
                if (SJBaseApplication.protocol == ProtocolEnum.HACK_FLY) {
                    startActivity(QuickStartActivity.class);
                }
                break;
            // Hidden shortcut: a tap within 700 ms of the previous one adds one to the count, and
            // a longer gap resets it to 0. The first tap of a burst sets 0, so reaching 8 takes
            // nine quick taps: tap 1 gives 0, tap 2 gives 1, and tap 9 gives 8, which opens the
            // log list and resets the count.
            case R.id.version_tv_layout:
                long recentTime = System.currentTimeMillis();
                long compare = recentTime - clickTime;
                if (compare < 700) {
                    clickCount++;
                } else {
                    clickCount = 0;
                }
                clickTime = recentTime;
                if (clickCount >= 8) {
                    clickCount = 0;
                    startActivity(SJLogListActivity.class);
                }
                break;
            // Comes from a popup row, whose tag holds its product string. Picking
            // PRODUCTS_NMAE[2], for example, sets HACK_FLY, type 2 and the F5009 picture.
            case R.id.product_item:
                String tag = (String) v.getTag();
                productNameTv.setText(tag);
                // The popup always exists when a row is tapped, because rows are only created
                // inside it.
                if (productSelectPw != null)
                    productSelectPw.dismiss();
                if (tag.equals(PRODUCTS_NMAE[0])) {
                    SJBaseApplication.protocol = ProtocolEnum.SJ;
                    MyApplication.DRONE_TYPE = 0;
                    productNum.setImageResource(R.drawable.bg_welcome);
                } else if (tag.equals(PRODUCTS_NMAE[1])) {
                    SJBaseApplication.protocol = ProtocolEnum.HACK_FLY;
                    MyApplication.DRONE_TYPE = 1;
                    productNum.setImageResource(R.drawable.bg_welcome_f5);
                } else if (tag.equals(PRODUCTS_NMAE[2])) {
                    SJBaseApplication.protocol = ProtocolEnum.HACK_FLY;
                    MyApplication.DRONE_TYPE = 2;
                    productNum.setImageResource(R.drawable.bg_welcome_f5009);
                } else if (tag.equals(PRODUCTS_NMAE[3])) {
                    SJBaseApplication.protocol = ProtocolEnum.HACK_FLY;
                    MyApplication.DRONE_TYPE = 3;
                    productNum.setImageResource(R.drawable.bg_welcome_f5009r);
                }
                break;

            case R.id.product_name_tv:
                // Built once, sized from the tapped view: each row takes the view's height, and
                // the popup takes its width minus 27 dp.
                if (productSelectPw == null) {
                    LinearLayout layout = new LinearLayout(getContext());
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.setGravity(Gravity.CENTER_HORIZONTAL);
                    layout.setBackgroundResource(R.drawable.product_name_select_bg);

                    // Resolves the theme's selectable-item background, then reads it as a drawable
                    // so each row shows touch feedback.
                    TypedValue outValue = new TypedValue();
                    getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                    int[] attrs = new int[]{android.R.attr.selectableItemBackground};
                    TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(outValue.resourceId, attrs);
                    for (String product : products) {
                        TextView textView = new TextView(getContext());
                        textView.setId(R.id.product_item);
                        textView.setTag(product);
                        textView.setTextSize(16);
                        textView.setGravity(Gravity.CENTER);
                        textView.setText(product);
                        // Fetched once per row, so no two rows share one drawable instance.
                        Drawable drawable = typedArray.getDrawable(0);
                        textView.setBackground(drawable);
                        layout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, v.getHeight()));
                        textView.setOnClickListener(this);
                    }
                    productSelectPw = new PopupWindow(layout, v.getWidth() - ViewUtils.dp2px(getContext(), 27), ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Focusable and outside-touchable, with a background set, so a tap outside or
                    // Back dismisses the popup.
                    productSelectPw.setFocusable(true);
                    productSelectPw.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                    productSelectPw.setOutsideTouchable(true);
                }

                productSelectPw.showAsDropDown(v);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs whenever the screen becomes visible again, re-enabling the buttons that onClick
        // disabled before launching another screen.
        controlBtn.setEnabled(true);
        albumBtn.setEnabled(true);
        supportBtn.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        // Clears every pending poll, so the handler stops and does not touch views after the
        // activity is destroyed.
        myHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
