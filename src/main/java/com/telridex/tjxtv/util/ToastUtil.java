/*
 * Shows short centred toasts through one shared singleton that reuses a single Toast, so a new
 * message replaces the text of the one on screen instead of queueing another. Calls from threads
 * other than the main one are posted to a main-looper Handler, so the Toast is only created and
 * updated on the main thread.
 */
package com.telridex.tjxtv.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {
    private static ToastUtil ourInstance = new ToastUtil();
    /**
     * Must be set before the first show, since the lazily created Toast is built from it.
     */
    private Context mContext;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Toast mToast;

    public static ToastUtil getInstance() {
        return ourInstance;
    }

    private ToastUtil() {
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * 显示Toast
     */
    public void show(@Nullable final String string) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (mToast == null) {
                mToast = Toast.makeText(mContext, string, Toast.LENGTH_SHORT);
            } else {
                String text = string == null ? "null" : string;
                mToast.setText(text);
            }
            mToast.setGravity(Gravity.CENTER, 0, 0);// 居中显示
            mToast.show();
        } else {
            mHandler.post(new Runnable() {
                public void run() {
                    if (mToast == null) {
                        mToast = Toast.makeText(mContext, string, Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText(string);
                    }
                    mToast.setGravity(Gravity.CENTER, 0, 0);// 居中显示
                    mToast.show();
                }
            });
        }
    }

    /**
     * This path never sets the gravity, so the toast keeps its default position unless an earlier
     * string call has already centred the shared instance.
     */
    public void show(final int stringRes) {
        // As in show(String), a call from another thread is posted to the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(new Runnable() {
                public void run() {
                    show(stringRes);
                }
            });
            return;
        }
        if (mToast == null) {
            mToast = Toast.makeText(mContext, stringRes, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(stringRes);
        }
        mToast.show();
    }

}
