/*
 * Stand-in for com.zhy.http.okhttp's OkHttpUtils, a library that no registry serves: builders for
 * GET and form POST requests that okhttp3 runs. Only what this app uses.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.RequestBuilder;

public class OkHttpUtils {
    public static RequestBuilder get() {
        return new RequestBuilder(false);
    }

    public static RequestBuilder post() {
        return new RequestBuilder(true);
    }

    /**
     * Callbacks are run on the main thread.
     */
    public static void runOnMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
