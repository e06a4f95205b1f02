package com.valdelix.baselibrary.connect.decode.cache;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Test;

public class FrameCacheManagerTest {

    private final int savedSize = FrameCacheManager.CACHE_FRAME_SIZE;
    private final int savedInterval = FrameCacheManager.FRAME_INTERVAL_TIME;

    @After
    public void restore() {
        FrameCacheManager.CACHE_FRAME_SIZE = savedSize;
        FrameCacheManager.FRAME_INTERVAL_TIME = savedInterval;
    }

    @Test
    public void framesLeaveOneIntervalApartAndTuningAppliesAtOnce() {
        FrameCacheManager.CACHE_FRAME_SIZE = 4;
        FrameCacheManager.FRAME_INTERVAL_TIME = 40000;
        FrameCacheManager cache = new FrameCacheManager();
        assertNull(cache.poll(0));
        byte[] a = {1}, b = {2}, c = {3};
        cache.put(a);
        cache.put(b);
        cache.put(c);
        assertSame(a, cache.poll(1000));
        assertNull(cache.poll(40999));
        assertSame(b, cache.poll(41000));
        // SJBaseApplication.setCacheFrameInfo switching to 4K pacing
        FrameCacheManager.FRAME_INTERVAL_TIME = 66666;
        assertNull(cache.poll(81000));
        assertSame(c, cache.poll(107666));
        assertNull(cache.poll(200000));
    }

    @Test
    public void overfullCacheDrainsAtOnceDownToCacheSize() {
        FrameCacheManager.CACHE_FRAME_SIZE = 2;
        FrameCacheManager.FRAME_INTERVAL_TIME = 66666;
        FrameCacheManager cache = new FrameCacheManager();
        byte[][] frames = {{0}, {1}, {2}, {3}, {4}};
        for (byte[] frame : frames) cache.put(frame);
        assertSame(frames[0], cache.poll(0));
        assertSame(frames[1], cache.poll(1));
        assertSame(frames[2], cache.poll(2));
        assertNull(cache.poll(3));
        assertSame(frames[3], cache.poll(66668));
    }
}
