/*
 * Checks DateUtils against SimpleDateFormat in the default time zone: a full server time parses to
 * the same epoch milliseconds, a string without its date gives 0, epoch 0 formats as 00:00 when
 * the last flag is set, and getNow matches today's date.
 */
package com.telridex.tjxtv.util;

import org.junit.Test;

import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;

public class DateUtilsTest {

    @Test
    public void serverTimesParseAsLocalTimeAndBadOnesGiveZero() throws Exception {
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-16 10:00:05").getTime(),
                DateUtils.getTimeStamp("2026-12-16 10:00:05"));
        assertEquals(0, DateUtils.getTimeStamp("10:00"));
        assertEquals("00:00", DateUtils.getDateStringFromTimeStamp("HH:mm", 0, true));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis()), DateUtils.getNow("yyyy-MM-dd"));
    }
}
