/*
 * Checks under Robolectric how ProgressView paints zones. A Canvas subclass records each drawRect
 * as its left-right span, cut to ints, plus the paint colour in hex. The test compares those
 * records to the width and colour each zone should get, then expects nothing for empty data.
 */
package com.telridex.tjxtv.view;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.telridex.tjxtv.bean.Zone;
import com.telridex.tjxtv.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ProgressViewTest {

    /**
     * Makes a zone with the given name and calls countPlusPlus count times, so zone("Z3", 3)
     * counts for 3 of the total passed to setData.
     */
    private static Zone zone(String name, int count) {
        Zone zone = new Zone();
        zone.setZone(name);
        for (int i = 0; i < count; i++) {
            zone.countPlusPlus();
        }
        return zone;
    }

    @Test
    public void zoneRunsLieSideBySideAsWideAsTheirShareInTheirColours() {
        final List<String> rects = new ArrayList<>();
        Canvas canvas = new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                rects.add((int) left + "-" + (int) right + " " + Integer.toHexString(paint.getColor()));
            }
        };
        ProgressView view = new ProgressView(RuntimeEnvironment.getApplication());
        // At 400 px wide, a count of 1 of 4 spans 400 * 1 / 4 = 100 px and a count of 3 of 4 spans
        // 300 px placed after the first, hence 0-100 and 100-400.
        view.layout(0, 0, 400, 10);
        view.setData(Arrays.asList(zone("Z1", 1), zone("Z3", 3)), 4);
        view.draw(canvas);
        assertEquals(Arrays.asList("0-100 " + Integer.toHexString(Utils.getColorFromZone("Z1")),
                "100-400 " + Integer.toHexString(Utils.getColorFromZone("Z3"))), rects);

        rects.clear();
        // No zones and a total of 0 must give no drawRect call at all.
        view.setData(new ArrayList<Zone>(), 0);
        view.draw(canvas);
        assertEquals(0, rects.size());
    }
}
