/*
 * Wraps a decoded server reply; isSuccess compares Code with the success code defined on the HTTP
 * callback type, and getContent returns the typed payload.
 */
package com.telridex.tjxtv.bean;

import com.google.gson.annotations.SerializedName;
import com.telridex.tjxtv.util.http.OnHttpObjectCallBack;

/**
 * The server's envelope {Code, Message, Content}.
 */
public class BaseResponse<T> {
    @SerializedName("Code")
    private int code;
    @SerializedName("Content")
    private T content;

    public boolean isSuccess() {
        return code == OnHttpObjectCallBack.SUCCESS_CODE;
    }

    public int getCode() {
        return code;
    }

    public T getContent() {
        return content;
    }
}
