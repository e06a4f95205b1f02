package com.sj.baselibrary.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Framing and checksum rules the parsers rest on.
 */
public class AnalysisUtilsTest {

    @Test
    public void sjCheckXorsFromTheLengthByteAndSkipsTheHeader() {
        // 5A 55 | 03 01 10 20 | xor(03 01 10 20) = 0x32
        byte[] good = {0x5A, 0x55, 0x03, 0x01, 0x10, 0x20, 0x32};
        assertTrue(AnalysisUtils.sjCheck(good));
        byte[] otherHeader = good.clone();
        otherHeader[0] = 0x00;
        assertTrue(AnalysisUtils.sjCheck(otherHeader));
        byte[] broken = good.clone();
        broken[4] = 0x11;
        assertFalse(AnalysisUtils.sjCheck(broken));
        assertFalse(AnalysisUtils.sjCheck(new byte[0]));
        assertFalse(AnalysisUtils.sjCheck(null));
    }

    @Test
    public void hackFlyCheckXorsFromTheCommandByteAndSkipsTheHeader() {
        // 58 | 8B 02 05 07 | xor(8B 02 05 07) = 0x8B
        byte[] good = {0x58, (byte) 0x8B, 0x02, 0x05, 0x07, (byte) 0x8B};
        assertTrue(AnalysisUtils.hackFlyCheck(good));
        byte[] otherHeader = good.clone();
        otherHeader[0] = 0x68;
        assertTrue(AnalysisUtils.hackFlyCheck(otherHeader));
        byte[] broken = good.clone();
        broken[1] = (byte) 0x8C;
        assertFalse(AnalysisUtils.hackFlyCheck(broken));
        // an SJ frame is not a good HackFly frame: its checksum leaves out one more byte
        assertFalse(AnalysisUtils.hackFlyCheck(new byte[]{0x5A, 0x55, 0x03, 0x01, 0x10, 0x20, 0x32}));
        assertFalse(AnalysisUtils.hackFlyCheck(null));
    }
}
