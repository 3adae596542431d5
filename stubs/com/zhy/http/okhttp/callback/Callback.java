/*
 * Stand-in for com.zhy.http.okhttp's Callback, a library that no registry serves: what a request
 * run with RequestCall.execute(callback) reports, on the main thread.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class Callback<T> {

    public void onBefore(Request request, int id) {
    }

    /**
     * progress runs from 0 to 1.
     */
    public void inProgress(float progress, long total, int id) {
    }

    public void onAfter(int id) {
    }

    /**
     * Runs in the background on a successful response.
     */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
