package com.telridex.tjxtv.util;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.Response;

public class NetWordUtils {

    /**
     * Runs the request on the calling thread; null when it fails or the server does not answer 2xx.
     */
    public static String execute(RequestCall call) {
        try {
            Response response = call.execute();
            if (response.isSuccessful()) {
                return response.body().string();
            }
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
