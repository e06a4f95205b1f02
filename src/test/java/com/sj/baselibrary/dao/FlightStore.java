package com.sj.baselibrary.dao;

import android.content.Context;

import com.sj.baselibrary.model.FlyDetailInfoBean;
import com.sj.baselibrary.model.FlyInfoBean;

import java.lang.reflect.Field;

/**
 * Test help: FlightDao keeps one static LiteOrm for the process, but Robolectric gives each test a fresh app and
 * database, so each test drops the old one first. Flights are stored as FlightRecordUtils.stop stores them.
 */
public final class FlightStore {

    private FlightStore() {
    }

    public static FlightDao fresh(Context context) throws Exception {
        Field field = FlightDao.class.getDeclaredField("liteOrm");
        field.setAccessible(true);
        field.set(null, null);
        return new FlightDao(context);
    }

    /** Samples first, then the summary, as FlightRecordUtils.stop does. */
    public static FlyInfoBean store(FlightDao dao, String logDate, int seconds, FlyDetailInfoBean... samples) {
        FlyInfoBean info = new FlyInfoBean();
        info.setLogDate(logDate);
        info.setFlightDuration(seconds);
        for (FlyDetailInfoBean sample : samples) {
            sample.setDetail_id(info.getDetail_id());
            info.setMaxAltitude(Math.max(info.getMaxAltitude(), sample.getH()));
            info.setMaxDistance(Math.max(info.getMaxDistance(), sample.getD()));
            dao.insert(sample);
        }
        dao.insert(info);
        return info;
    }

    /** One sample: height h, distance d, at (lon, lat), with only the forward stick pushed when forward. */
    public static FlyDetailInfoBean sample(float h, float d, double lon, double lat, boolean forward) {
        return new FlyDetailInfoBean(0, 0, 0, 0, forward ? 1 : 0, 0, 0, 0, h, 2f, d, 0.5f, lon, lat, 90);
    }
}
