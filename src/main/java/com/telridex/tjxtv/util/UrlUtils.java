package com.telridex.tjxtv.util;

public class UrlUtils {

    public static final String URL_GET_SIGNS = getUrl("api/tt/user/getSigns");

    /**
     * The prefix, from the system property tjxtv.server, ends with a slash, so pass paths without
     * a leading one.
     */
    public static String getUrl(String url) {
        String prefix = System.getProperty("tjxtv.server", "https://app.example/");
        return prefix + url;
    }

}
