/*
 * Checks the heart-rate zones, zone colours, calorie formula and sex codes in Utils.
 */
package com.telridex.tjxtv.util;

import com.telridex.tjxtv.bean.Person;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UtilsTest {

    @Test
    public void zonesFollowTheShareOfTheMaximumHeartRateWithExclusiveBounds() {
        // The figures fit a maximum of 190 for age 30, the same number the vo2max below uses: 171
        // is exactly 90% and stays Z4, 172 passes into Z5, 96 is above 50% and gives Z1, 95 is
        // exactly 50% and gives Z0, and 150 is about 78.9%, shown as 79.
        assertEquals("Z4", Utils.getZoneFromHeartRate(171, 30));
        assertEquals("Z5", Utils.getZoneFromHeartRate(172, 30));
        assertEquals("Z1", Utils.getZoneFromHeartRate(96, 30));
        assertEquals("Z0", Utils.getZoneFromHeartRate(95, 30));
        assertEquals(79, Utils.getZoneValueFromHeartRate(150, 30));
    }

    @Test
    public void zoneColoursIgnoreCaseAndUnknownZonesAreWhite() {
        // z5 matches in lower case, and an unknown zone gives opaque white.
        assertEquals(0xff369be3, Utils.getColorFromZone("Z2"));
        assertEquals(0xffd9293d, Utils.getColorFromZone("z5"));
        assertEquals(0xffffffff, Utils.getColorFromZone("Z9"));
    }

    @Test
    public void caloriesGrowWithTimeByTheFormulaOfTheSexAndNeverGoNegative() {
        Person person = new Person();
        person.setAge(30);
        person.setWeight(70);
        // One reading of 140 and an update one hour after creation, so each expected value is the
        // per-minute formula times 60.
        person.addHeartRate(140);
        person.setLastUpdateTime(person.getCreateTime() + 3600_000);
        Utils.addCalorie(person);
        double vo2max = 15.3 * 190 / 55;
        assertEquals((-59.3954 + 0.45 * 140 + 0.38 * vo2max + 0.103 * 70 + 0.274 * 30) / 4.184 * 60, person.getCalorie(), 1e-9);
        // After setSex(true) the second formula applies, and its result replaces the first value
        // instead of adding to it.
        person.setSex(true);
        Utils.addCalorie(person);
        assertEquals((-95.7735 + 0.634 * 140 + 0.404 * vo2max + 0.394 * 70 + 0.271 * 30) / 4.184 * 60, person.getCalorie(), 1e-9);
        // After two readings of 0 the test expects 0, not a negative result.
        person.addHeartRate(0);
        person.addHeartRate(0);
        Utils.addCalorie(person);
        assertEquals(0, person.getCalorie(), 0);
    }

    @Test
    public void sexCodeFIsFemaleAndAnyOtherCodeMale() {
        // f and an empty code give false, and M gives true.
        assertFalse(Utils.getSexFromCode_b("f"));
        assertFalse(Utils.getSexFromCode_b(""));
        assertTrue(Utils.getSexFromCode_b("M"));
    }
}
