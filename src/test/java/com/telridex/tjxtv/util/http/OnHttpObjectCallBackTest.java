/*
 * Drives one OnHttpObjectCallBack with three response bodies in turn and checks, in order, what
 * its overridden outcomes logged. A Code 200 envelope has its Content read into a Version and its
 * Message passed along. A Code 500 envelope fails with that code and message. A body that is not
 * JSON fails with code -1.
 */
package com.telridex.tjxtv.util.http;

import com.telridex.tjxtv.bean.Version;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class OnHttpObjectCallBackTest {
    /**
     * Each outcome appends one line here, so indexes 0, 1 and 2 match the first, second and third
     * onResponse call.
     */
    private final List<String> calls = new ArrayList<>();
    private final OnHttpObjectCallBack<Version> callBack = new OnHttpObjectCallBack<Version>(null) {
        @Override
        public void onSuccess(Version version, String msg) {
            calls.add("success " + version.getLastVersionCode() + " " + version.getDescription() + " " + msg);
        }

        @Override
        public void onFailed(int code, String msg) {
            calls.add("failed " + code + " " + msg);
        }
    };

    @Test
    public void code200ParsesContentIntoTheTypeArgumentAndOtherBodiesFail() {
        callBack.onResponse("{\"Code\":200,\"Message\":\"ok\",\"Content\":{\"lastVersionCode\":3,\"description\":\"d\"}}", 0);
        callBack.onResponse("{\"Code\":500,\"Message\":\"busy\"}", 0);
        callBack.onResponse("<html>", 0);
        assertEquals("success 3 d ok", calls.get(0));
        assertEquals("failed 500 busy", calls.get(1));
        assertEquals("failed -1 返回不是一个JSON格式", calls.get(2));
    }
}
