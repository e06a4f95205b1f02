package com.valdelix.baselibrary.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The byte / hex rules the protocol parsers rest on.
 */
public class ObjectUtilsTest {

    @Test
    public void hexIsLowercaseWithoutSeparatorsAndReadsBothCases() {
        byte[] frame = {0x5A, 0x55, 0x02, 0x0E, (byte) 0xFF, 0x00};
        assertEquals("5a55020eff00", ObjectUtils.bytesToHexString(frame));
        assertArrayEquals(frame, ObjectUtils.hexStringToByte("5A55020eFF00"));
        assertArrayEquals(new byte[]{0x14, 0x3A}, ObjectUtils.hexStringToByte("143A"));
        assertEquals("", ObjectUtils.bytesToHexString(null));
    }

    @Test
    public void hexWithOddLengthOrNonHexIsRefused() {
        for (String bad : new String[]{"abc", "zz"}) {
            try {
                ObjectUtils.hexStringToByte(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
                // refused
            }
        }
    }

    @Test
    public void byteOrders() {
        // USB header (FF 56 53, order, length): little-endian, length 9 here
        assertEquals(9, ObjectUtils.bytesToInt(new byte[]{0x09, 0x00}));
        assertArrayEquals(new byte[]{0x2C, 0x01}, ObjectUtils.intTo2Bytes(300));
        assertEquals(65535, ObjectUtils.bytesToInt(ObjectUtils.intTo2Bytes(65535)));
        // thumbnail length and TF card sizes: big-endian
        assertEquals(256, ObjectUtils.bytesToInt2(new byte[]{0, 0, 1, 0}));
        assertEquals(0x0102030405060708L, ObjectUtils.bytesToLongBigEndian(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}));
        // WifiInfo's IP int (192.168.1.2) becomes the address bytes in order
        assertArrayEquals(new byte[]{(byte) 192, (byte) 168, 1, 2}, ObjectUtils.intToByte(0x0201A8C0));
        // signed little-endian short, unsigned byte
        assertEquals(-10, ObjectUtils.byte2ToShort2(new byte[]{(byte) 0xF6, (byte) 0xFF}));
        assertEquals(123, ObjectUtils.byte2ToShort2(new byte[]{123, 0}));
        assertEquals(255, ObjectUtils.toInt((byte) 0xFF));
    }
}
