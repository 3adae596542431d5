package com.telridex.tjxtv.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.List;

public class GsonUtil {
    private static GsonUtil ourInstance = new GsonUtil();
    private final Gson mGson = new Gson();

    public static GsonUtil getInstance() {
        return ourInstance;
    }

    private GsonUtil() {
    }

    /**
     * type is a Class or a TypeToken's type; a body that does not fit it throws JsonParseException.
     */
    public <T> T json2Bean(String json, Type type) {
        return mGson.fromJson(json, type);
    }

    /**
     * 解析服务器返回的字符串，不是JSON时返回null
     */
    public <T> T strJson2Bean(String json, Type type) {
        try {
            return json2Bean(json, type);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public <T> List<T> json2List(String json, Type type) {
        return json2Bean(json, type);
    }
}
