/*
 * Turns a string HTTP response in a Code, Message, Content JSON envelope into a typed result for a
 * subclass. The target type T is read once at construction from the subclass's generic superclass.
 * onResponse parses Content with that type when Code is a success and otherwise routes to
 * onFailed.
 */
package com.telridex.tjxtv.util.http;

import android.app.Activity;

import com.google.gson.internal.$Gson$Types;
import com.telridex.tjxtv.util.GsonUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OnHttpObjectCallBack<T> extends StringCallback {

    public static final int SUCCESS_CODE = 200;

    Type type;

    public OnHttpObjectCallBack(Activity context) {
        this(context, true);
    }

    public OnHttpObjectCallBack(Activity context, boolean isPrintError) {
        // Subclasses must bind T concretely, as an anonymous new
        // OnHttpObjectCallBack<User>(activity) {...} does; a raw subclass throws here.
        type = getSuperclassTypeParameter(getClass());
    }

    /**
     * 获取直接父类的第一个泛型参数类型
     */
    static Type getSuperclassTypeParameter(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parametrized = (ParameterizedType) superclass;
        return $Gson$Types.canonicalize(parametrized.getActualTypeArguments()[0]);
    }

    @Override
    public void onError(Call call, Exception e, int id) {
    }

    @Override
    public void onResponse(String response, int id) {
        try {
            JSONObject jo = new JSONObject(response);
            // A missing Code or Message key, or a body that is not JSON, throws JSONException and
            // ends in onFailed with code -1.
            int code = jo.getInt("Code");
            String msg = jo.getString("Message");
            if (isSuccess(code)) {
                String content = jo.getString("Content");
                T t = GsonUtil.getInstance().json2Bean(content, type);
                onSuccess(t, msg);
            } else {
                onFailed(code, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onFailed(-1, "返回不是一个JSON格式");
        }
    }

    public void onFailed(int code, String msg) {
    }

    /**
     * Override this to accept other codes; by default only 200 counts.
     */
    public boolean isSuccess(int code) {
        return code == SUCCESS_CODE;
    }

    public abstract void onSuccess(T t, String msg);

}
