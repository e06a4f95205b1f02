package com.sj.baselibrary.dao;

import static com.sj.baselibrary.dao.FlightStore.sample;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.sj.baselibrary.model.FlyDetailInfoBean;
import com.sj.baselibrary.model.FlyInfoBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * FlightDao over the LiteOrm stand-in: what a stored flight keeps, and which samples belong to it.
 */
@RunWith(RobolectricTestRunner.class)
public class FlightDaoTest {

    private FlightDao dao;

    @Before
    public void openStore() throws Exception {
        dao = FlightStore.fresh(RuntimeEnvironment.getApplication());
    }

    @Test
    public void flightsComeBackInStoreOrderWithTheirFigures() {
        FlyInfoBean first = FlightStore.store(dao, "2024-05-01 10:00:00", 90,
                sample(3.5f, 12f, 113.9, 22.5, true));
        FlyInfoBean second = new FlyInfoBean();
        second.setLogDate("2024-05-02 11:30:00");
        second.setAddress("China");
        second.setMaxSpeed(7.25f);
        dao.insert(second);

        List<FlyInfoBean> all = dao.getAllInfo();

        assertEquals(2, all.size());
        assertEquals(first.getDetail_id(), all.get(0).getDetail_id());
        assertEquals("2024-05-01 10:00:00", all.get(0).getLogDate());
        assertEquals(90, all.get(0).getFlightDuration());
        assertEquals(3.5f, all.get(0).getMaxAltitude(), 0f);
        assertEquals(12f, all.get(0).getMaxDistance(), 0f);
        assertNull(all.get(0).getAddress());
        // the samples are not part of the summary row
        assertNull(all.get(0).getData());
        assertEquals(second.getDetail_id(), all.get(1).getDetail_id());
        assertEquals("China", all.get(1).getAddress());
        assertEquals(7.25f, all.get(1).getMaxSpeed(), 0f);
    }

    @Test
    public void samplesAreFoundByTheirFlightsIdOnlyAndTheIdIsAValueNotSql() {
        FlyInfoBean a = FlightStore.store(dao, "2024-05-01 10:00:00", 2,
                sample(1f, 5f, 113.91, 22.51, true), sample(2f, 6f, 113.92, 22.52, false));
        FlightStore.store(dao, "2024-05-01 12:00:00", 1, sample(9f, 9f, 1, 1, false));

        List<FlyDetailInfoBean> samples = dao.getDetailInfo(a.getDetail_id());

        assertEquals(2, samples.size());
        FlyDetailInfoBean s = samples.get(0);
        assertEquals(1f, s.getH(), 0f);
        assertEquals(5f, s.getD(), 0f);
        assertEquals(2f, s.getHs(), 0f);
        assertEquals(0.5f, s.getVs(), 0f);
        assertEquals(113.91, s.getLon(), 0);
        assertEquals(22.51, s.getLat(), 0);
        assertEquals(90, s.getAngle());
        assertEquals(1, s.getFont());
        assertEquals(0, s.getBack());
        assertEquals(2f, samples.get(1).getH(), 0f);
        assertTrue(dao.getDetailInfo("no such flight").isEmpty());
        assertTrue(dao.getDetailInfo("x' OR '1'='1").isEmpty());
    }
}
