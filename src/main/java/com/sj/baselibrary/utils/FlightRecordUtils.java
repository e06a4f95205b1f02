/*
 * Records one flight. start begins a timer task that samples the control activity's stick,
 * position and speed fields into detail rows and tracks maxima, the log date and the country on a
 * summary bean. stop cancels the timer, sets the duration and writes every detail row and then the
 * summary through the DAO; cancel discards the data instead. The timer task, stop and cancel share
 * this state under the object's monitor.
 */
package com.sj.baselibrary.utils;

import android.location.Location;
import android.text.TextUtils;

import com.sj.baselibrary.base.BaseControlActivity;
import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.dao.FlightDao;
import com.sj.baselibrary.model.FlyDetailInfoBean;
import com.sj.baselibrary.model.FlyInfoBean;
import com.valdelix.baselibrary.model.Country;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ReverseGeocodingUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class FlightRecordUtils {

    private FlyInfoBean flyInfoBean;
    /**
     * Samples gathered since start. They are written by stop and cleared by stop, cancel and
     * start.
     */
    private List<FlyDetailInfoBean> detailInfoList = new ArrayList<>();
    private Timer timer;
    private BaseControlActivity activity;
    private FlightDao flightDao;
    /**
     * Wall-clock milliseconds when start ran, used to compute the duration in stop.
     */
    private long flyTime;

    public FlightRecordUtils(BaseControlActivity activity) {
        this.activity = activity;
        flightDao = new FlightDao(activity.getContext());
    }

    /**
     * 启动记录
     */
    public void start() {
        // A new summary bean on each call, so calling start again discards any unsaved samples
        // from the previous run.
        flyInfoBean = new FlyInfoBean();
        detailInfoList.clear();
        flyTime = System.currentTimeMillis();
        // Cancelling first stops a second call to start from leaving two timers adding samples to
        // the same list.
        if (timer != null) {
            timer.cancel();
        }
        flyInfoBean.setDroneType(SJBaseApplication.DRONE_TYPE);
        timer = new Timer();
        // With a delay of 0 and a period of 1000 ms, the first sample is taken at once and then
        // about one each second, on the Timer's own thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (FlightRecordUtils.this) {
                // stop and cancel set the bean to null, so a tick that runs afterwards returns
                // without adding a sample.
                if (flyInfoBean == null) {
                    return;
                }
                FlyDetailInfoBean detailInfoBean = new FlyDetailInfoBean(activity.rockerUp, activity.rockerDown, activity.rockerRightRotate, activity.rockerLeftRotate, activity.rockerFont, activity.rockerBack, activity.rockerRight, activity.rockerLeft, activity.height, activity.horizontalSpeed, activity.distance, activity.verticalSpeed, activity.nowPlaneLon, activity.nowPlaneLat, (int) activity.nowPlaneAngle);
                // Links each sample to its summary through the detail id.
                detailInfoBean.setDetail_id(flyInfoBean.getDetail_id());
                if (flyInfoBean.getMaxAltitude() < activity.height) {
                    flyInfoBean.setMaxAltitude(activity.height);
                }
                if (flyInfoBean.getMaxDistance() < activity.distance) {
                    flyInfoBean.setMaxDistance(activity.distance);
                }
                if (flyInfoBean.getMaxSpeed() < activity.horizontalSpeed) {
                    flyInfoBean.setMaxSpeed(activity.horizontalSpeed);
                }
                // Only the first tick sets the log date, so it marks roughly when recording began.
                if (TextUtils.isEmpty(flyInfoBean.getLogDate())) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    flyInfoBean.setLogDate(format.format(new Date()));
                }

                //如果没有国家信息，查询一次国家
                if (activity.nowPlaneLat != 0 && activity.nowPlaneLon != 0 && TextUtils.isEmpty(flyInfoBean.getAddress())) {
                    Location location = new Location("gps");
                    location.setLatitude(activity.nowPlaneLat);
                    location.setLongitude(activity.nowPlaneLon);
                    Country country = ReverseGeocodingUtils.getCountry(activity.getContext(), location);
                    if (country != null) {
                        flyInfoBean.setAddress(country.getName());
                    }
                }

                detailInfoList.add(detailInfoBean);
                }
            }
        }, 0, 1000);
    }

    /**
     * 停止记录
     */
    public synchronized void stop() {
        LogUtils.i("保存飞行记录");
        LogRecordUtils.addLog("保存飞行记录");
        if (timer != null) {
            timer.cancel();
        }
        if (detailInfoList.isEmpty() && flyInfoBean == null) {
            return;
        }
        // Elapsed time in whole seconds, truncated; for example, 65,900 ms gives 65.
        int duration = (int) ((System.currentTimeMillis() - flyTime) / 1000);
        flyInfoBean.setFlightDuration(duration);
        // Detail rows are inserted before the summary. Both are then reset, so a repeated stop
        // returns early.
        for (FlyDetailInfoBean detailInfoBean : detailInfoList) {
            flightDao.insert(detailInfoBean);
        }
        flightDao.insert(flyInfoBean);

        detailInfoList.clear();
        flyInfoBean = null;
    }

    /**
     * 丢弃本次记录的数据
     */
    public synchronized void cancel() {
        // Unlike stop, nothing is written to the DAO.
        detailInfoList.clear();
        flyInfoBean = null;
        if (timer != null) {
            timer.cancel();
        }
    }

}
