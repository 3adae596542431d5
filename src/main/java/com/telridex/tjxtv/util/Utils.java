/*
 * Maps a heart rate to one of six zones, Z0 to Z5, as a fraction of 220 minus age, and turns zones
 * into display colours. It also estimates calories for a Person from its average heart rate,
 * weight, age, sex flag and elapsed time. The random zone and colour helpers reuse the same
 * thresholds and colour table.
 */
package com.telridex.tjxtv.util;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.text.TextUtils;

import com.telridex.tjxtv.bean.Person;

public class Utils {

    /**
     * Only Z0 to Z5, in either case, map to a colour. Anything else gives opaque white. A null
     * zone throws, as a switch on a null String does.
     */
    @ColorInt
    public static int getColorFromZone(String zone) {
        int color;
        switch (zone) {
            case "Z5":
            case "z5":
                color = Color.parseColor("#d9293d");
                break;
            case "Z4":
            case "z4":
                color = Color.parseColor("#f2ab15");
                break;
            case "Z3":
            case "z3":
                color = Color.parseColor("#2aa054");
                break;
            case "Z2":
            case "z2":
                color = Color.parseColor("#369be3");
                break;
            case "Z1":
            case "z1":
                color = Color.parseColor("#858585");
                break;
            case "Z0":
            case "z0":
                color = Color.parseColor("#333333");
                break;
            default:
                color = Color.WHITE;
                break;
        }
        return color;
    }

    public static String getZoneFromHeartRate(int heartRate, int age) {
        // For age 30 and 150 bpm the ratio is about 0.79, which clears only the 0.7 test and gives
        // Z3. At age 220 the divisor is zero, and a positive rate gives infinity and so Z5.
        float zoneFloat = (float) heartRate / (float) (220 - age);
        String zone;
        if (zoneFloat > 0.9) {
            zone = "Z5";
        } else if (zoneFloat > 0.8) {
            zone = "Z4";
        } else if (zoneFloat > 0.7) {
            zone = "Z3";
        } else if (zoneFloat > 0.6) {
            zone = "Z2";
        } else if (zoneFloat > 0.5) {
            zone = "Z1";
        } else {
            zone = "Z0";
        }
        return zone;
    }

    public static int getZoneValueFromHeartRate(int heartRate, int age) {
        // This is the same ratio as a rounded-up percentage, so age 30 and 150 bpm give ceil(78.9)
        // = 79.
        return (int) Math.ceil((float) heartRate / (float) (220 - age) * 100);
    }

    // 随机生成区间
    public static String getZoneRandom() {
        // Math.random is in [0, 1), so Z0 comes about half the time and each other zone about a
        // tenth of the time.
        float zoneFloat = (float) Math.random();
        String zone;
        if (zoneFloat > 0.9) {
            zone = "Z5";
        } else if (zoneFloat > 0.8) {
            zone = "Z4";
        } else if (zoneFloat > 0.7) {
            zone = "Z3";
        } else if (zoneFloat > 0.6) {
            zone = "Z2";
        } else if (zoneFloat > 0.5) {
            zone = "Z1";
        } else {
            zone = "Z0";
        }
        return zone;
    }

    @ColorInt
    public static int getRandomColor() {
        return getColorFromZone(getZoneRandom());
    }

    public static void addCalorie(Person person) {
        double vo2max = 15.3 * (220 - person.getAge()) / 55;
        // Elapsed time in hours from millisecond stamps, so a gap of 1,800,000 ms gives 0.5.
        double timeInterval = (double) (person.getLastUpdateTime() - person.getCreateTime()) / 1000.0 / 3600.0;
        double calorie;
        // A true flag, which getSexFromCode_b gives for any non-empty code but F, picks the first
        // set of coefficients. Either bracket is divided by 4.184, then scaled by 60 and the
        // hours.
        if (person.isSex()) {
            calorie = (-95.7735 + 0.634 * person.getAvgHeartRate()
                    + 0.404 * vo2max + 0.394 * person.getWeight()
                    + 0.271 * person.getAge()) / 4.184 * 60 * timeInterval;
        } else {
            calorie = (-59.3954 + 0.45 * person.getAvgHeartRate()
                    + 0.38 * vo2max + 0.103 * person.getWeight()
                    + 0.274 * person.getAge()) / 4.184 * 60 * timeInterval;
        }
        if (calorie < 0) {
            calorie = 0;
        }
        person.setCalorie(calorie);
    }

    public static boolean getSexFromCode_b(String code) {
        // Null, empty and F in either case give false; anything else, such as M, gives true.
        return !TextUtils.isEmpty(code) && !"F".equalsIgnoreCase(code);
    }
}
