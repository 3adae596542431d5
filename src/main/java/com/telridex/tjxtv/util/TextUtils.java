package com.telridex.tjxtv.util;

public class TextUtils {

    /**
     * Only digits, at least one: "12" is numeric, "", "1a" and "-1" are not.
     */
    public static boolean isNumeric(String str) {
        return str != null && str.matches("\\d+");
    }
}
