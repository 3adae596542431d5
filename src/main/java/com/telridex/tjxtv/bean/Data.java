package com.telridex.tjxtv.bean;

/**
 * The Content of getData: {"data": ...}.
 */
public class Data<T> {
    private T data;

    public T getData() {
        return data;
    }
}
