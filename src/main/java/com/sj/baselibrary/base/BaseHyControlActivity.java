/*
 * Extends the base control page for this aircraft series by decoding each incoming packet in
 * data(), keyed by opCode, into its own bean and into inherited position, height, speed, attitude
 * and distance fields. The 3003 packet combines its bean with the last 3001 and 3006 beans to work
 * out attitude, stick directions and the distance and obstacle warnings. Those results therefore
 * use default-constructed beans until the other packets arrive. onCreate builds the obstacle
 * popup, and onPause hides it.
 */
package com.sj.baselibrary.base;

import android.os.Bundle;

import com.sj.baselibrary.utils.SendSettingParamsUtils;
import com.sj.baselibrary.view.LongDistanceWarnPopupWindow;
import com.sj.baselibrary.view.OAWarnPopupWindow;
import com.valdelix.macrochip.mode.LGPlaneGpsBean;
import com.valdelix.macrochip.mode.LGPlaneGpsBean2;
import com.valdelix.macrochip.mode.LGPlaneSjBean;
import com.valdelix.macrochip.mode.SJHyInfo9BBean;
import com.valdelix.macrochip.mode.SJHyInfo9CBean;
import com.valdelix.macrochip.mode.SJHyInfoBFBean;
import com.valdelix.macrochip.sdk.LGDataUtils;

/**
 * describe：SJ系列 云台Hy飞机控制页基类
 */
public class BaseHyControlActivity extends BaseControlActivity {

    public LGPlaneSjBean lgPlaneHyBean = new LGPlaneSjBean();
    public LGPlaneGpsBean lgPlaneGpsBean = new LGPlaneGpsBean();
    public LGPlaneGpsBean2 lgPlaneGpsBean2 = new LGPlaneGpsBean2();
    public SJHyInfo9BBean sjHyInfo9BBean = new SJHyInfo9BBean();
    public SJHyInfo9CBean sjHyInfo9CBean = new SJHyInfo9CBean();
    public SJHyInfoBFBean sjHyInfoBFBean = new SJHyInfoBFBean();

    public OAWarnPopupWindow oaWarnPopupWindow;//避障弹窗

    protected int lastSportMode = 1;
    protected int lastSportMode2 = 0;
    protected int lastRcFastMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SendSettingParamsUtils.getInstance().requestSet();
        oaWarnPopupWindow = new OAWarnPopupWindow(BaseHyControlActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the obstacle popup when the page leaves the foreground. The 3003 branch shows it
        // again only while isShowing holds.
        if (oaWarnPopupWindow != null && oaWarnPopupWindow.isShowing()) {
            oaWarnPopupWindow.dismiss();
        }
    }

    @Override
    public void data(int opCode, byte[] data) {
        super.data(opCode, data);
        switch (opCode) {
            //获取数据

            case 3001:
                lgPlaneHyBean = LGDataUtils.convertGetPlaneSjInfo(data);
                break;//获取SJ飞机数据

            case 3002:
                lgPlaneGpsBean = LGDataUtils.convertGetPlaneGpsInfo(data);
                // Coordinates arrive as integers scaled by 1e7, so 1134567890 becomes 113.456789.
                // A float keeps only about seven significant digits of that.
                nowPlaneLon = lgPlaneGpsBean.AirplaneLon / 1e7f;//当前飞机经度
                nowPlaneLat = lgPlaneGpsBean.AirplaneLat / 1e7f;
                // Raw altitude is offset by 1000 and given in tenths, so 1500 gives (1500 - 1000)
                // / 10 = 50.0.
                height = (lgPlaneGpsBean.Altitude - 1000) / 10f;

                // Heights above 309 are replaced by ground_distance_m from the latest 4042 packet,
                // or from the default bean if no 4042 packet has arrived.
                height = height > 309 ? sjHyInfoBFBean.ground_distance_m : height;
                horizontalSpeed = lgPlaneGpsBean.Speed / 10f;//水平速度
                verticalSpeed = lgPlaneGpsBean.Velocity / 10f;//垂直速度
                break;//获取普通GPS数据
            case 3008:
                lgPlaneGpsBean2 = LGDataUtils.convertGetPlaneGpsInfo2(data);
                nowPlaneLon = lgPlaneGpsBean2.AirplaneLon / 1e7f;//当前飞机经度
                nowPlaneLat = lgPlaneGpsBean2.AirplaneLat / 1e7f;
                // This packet has no offset (500 gives 50.0) and no fallback to the 4042 value.
                height = lgPlaneGpsBean2.Altitude / 10f;//当前高度
                horizontalSpeed = lgPlaneGpsBean2.Speed / 10f;//水平速度
                verticalSpeed = lgPlaneGpsBean2.Velocity / 10f;//垂直速度
                break;//获取扩展GPS数据
            case 3006:
                sjHyInfo9BBean = LGDataUtils.convertSjGetHyInfo9B(data);
                break;
            case 3003:
                sjHyInfo9CBean = LGDataUtils.convertSjGetHyInfo9C(data);
                // Attitude is read from the last 3001 packet, not from this one. Yaw is in
                // hundredths, so -9000 gives -90, which becomes 270 after adding 360 once.
                nowPlaneAngle = lgPlaneHyBean.AttitudeYaw / 100.0f;
                if (nowPlaneAngle < 0) {
                    nowPlaneAngle += 360;
                }
                planeXAngle = (int) (lgPlaneHyBean.AttitudeRoll / 100.f);
                planeYAngle = (int) (lgPlaneHyBean.AttitudePitch / 100.f);
                distance = sjHyInfo9CBean.Distance;
                // The warning needs relay support and a distance over 2000. The popup is created
                // lazily and shown once. When either condition fails, it is dismissed and set to
                // null, so the next warning builds a new popup.
                if (SJBaseApplication.isSupportRelay() && distance > 2000) {//橙色警戒
                    if (longDistanceWarnPopupWindow == null) {
                        longDistanceWarnPopupWindow = new LongDistanceWarnPopupWindow(this);
                    }
                    if (!longDistanceWarnPopupWindow.isShowing()) {
                        longDistanceWarnPopupWindow.show(contentView);
                    }
                } else {
                    if (longDistanceWarnPopupWindow != null && longDistanceWarnPopupWindow.isShowing()) {
                        longDistanceWarnPopupWindow.dismiss();
                        longDistanceWarnPopupWindow = null;
                    }
                }

                // All eight flags are cleared first, so a stick back inside 125..131 reports no
                // direction. Each axis sets at most one of its two flags: a thor of 140 sets
                // rockerUp, 120 sets rockerDown, and 128 sets neither.
                rockerUp = 0;
                rockerDown = 0;
                rockerRightRotate = 0;
                rockerLeftRotate = 0;
                rockerFont = 0;
                rockerBack = 0;
                rockerRight = 0;
                rockerLeft = 0;
                if (sjHyInfo9BBean.getThor() > 131) {
                    rockerUp = 1;
                } else if (sjHyInfo9BBean.getThor() < 125) {
                    rockerDown = 1;
                }

                if (sjHyInfo9BBean.getYaw() > 131) {
                    rockerLeftRotate = 1;
                } else if (sjHyInfo9BBean.getYaw() < 125) {
                    rockerRightRotate = 1;
                }

                if (sjHyInfo9BBean.getPitch() > 131) {

                    rockerFont = 1;
                } else if (sjHyInfo9BBean.getPitch() < 125) {
                    rockerBack = 1;
                }

                if (sjHyInfo9BBean.getRoll() > 131) {

                    rockerRight = 1;
                } else if (sjHyInfo9BBean.getRoll() < 125) {
                    rockerLeft = 1;
                }


                // setDis runs on every qualifying packet, so the popup's distance follows each
                // update in the current unitType.
                if (lgPlaneHyBean.Armed == 0x02 && sjHyInfo9CBean.OAWarn == 1 && isShowing) {// 飞机已启动 且 存在近距离障碍物 且 页面可见
                    if (oaWarnPopupWindow != null && !oaWarnPopupWindow.isShowing()) {
                        oaWarnPopupWindow.show(contentView);
                    }
                    if (oaWarnPopupWindow != null) {
                        oaWarnPopupWindow.setDis(sjHyInfo9CBean.OADis, unitType);
                    }
                } else {
                    if (oaWarnPopupWindow != null && oaWarnPopupWindow.isShowing()) {
                        oaWarnPopupWindow.dismiss();
                    }
                }
                break;//获取SJ遥控器摇杆数据
            case 4042:
                // Only stored here. The 3002 branch reads ground_distance_m from it.
                sjHyInfoBFBean = LGDataUtils.convertSjHyBfInfo(data);
                break;//获取SJ扩展数据


        }
    }
}
