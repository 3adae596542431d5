package com.telridex.tjxtv.util;

public class UrlUtils {

    public static final String URL_GET_SIGNS = getUrl("api/tt/user/getSigns");

    /**
     * The prefix ends with a slash, so pass paths without a leading one.
     */
    public static String getUrl(String url) {
        String prefix = "https://app.example/";
        return prefix + url;
    }

}
