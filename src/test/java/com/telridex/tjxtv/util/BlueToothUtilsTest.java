/*
 * Checks the parsing in BlueToothUtils: the heart rate from an advertising record, the band number
 * in a device name, and device records read from a hex string.
 */
package com.telridex.tjxtv.util;

import com.telridex.tjxtv.bean.Device;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;

public class BlueToothUtilsTest {

    @Test
    public void heartRateIsTheSeventhByteOfTheLastAdvertisingSegment() {
        // After the segment 2, 1, 6 comes a segment of length 10 that starts with 0xff; the core
        // data is printed in hex from that 0xff, and 0x9b is the seventh byte after the length. A
        // record whose last segment has length 0, or a null record, gives 0.
        byte[] record = {2, 1, 6, 10, (byte) 0xff, 0, 1, 2, 3, 4, (byte) 0x9b, 7, 8, 9, 0, 0};
        assertEquals("FF0001020304", BlueToothUtils.getCoreData(record).substring(0, 12));
        assertEquals(0x9b, BlueToothUtils.getHeartRate(record));
        assertEquals(0, BlueToothUtils.getHeartRate(new byte[]{2, 1, 6, 0}));
        assertEquals(0, BlueToothUtils.getHeartRate(null));
    }

    @Test
    public void bandNumberFollowsTheDash() {
        // Only digits after a dash count: HW-12 gives 12, while letters, a missing dash or null
        // give 0.
        assertEquals(12, BlueToothUtils.getBlueToothName("HW-12"));
        assertEquals(0, BlueToothUtils.getBlueToothName("HW-AB"));
        assertEquals(0, BlueToothUtils.getBlueToothName("HW12"));
        assertEquals(0, BlueToothUtils.getBlueToothName(null));
    }

    @Test
    public void getDatasReadsLengthTypedSegmentsUntilABadOne() {
        String segment = "1401000000000000780000006500780000000000";
        // The second copy differs only where 65 becomes 66, which gives device 102 instead of 101;
        // the trailing zz is not a valid segment and ends the read.
        List<Device> devices = BlueToothUtils.getDatas(segment + segment.replace("00000065", "00000066") + "zz");
        assertEquals(2, devices.size());
        assertEquals(101, devices.get(0).getDeviceNumber());
        assertEquals(0x78, devices.get(0).getHeartRate());
        assertEquals(102, devices.get(1).getDeviceNumber());
    }

    @Test(timeout = 5000)
    public void getDatasEndsAtZeroPadding() {
        String segment = "1401000000000000780000006500780000000000";
        assertEquals(1, BlueToothUtils.getDatas(segment + "0000").size());
    }
}
