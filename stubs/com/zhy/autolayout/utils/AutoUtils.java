/*
 * Stand-in for com.zhy.autolayout's AutoUtils, a library that no registry serves. Layouts are
 * written in px for a 1920x1080 design; auto scales a view tree's sizes, margins, paddings and
 * text sizes from that design to the screen.
 */
package com.zhy.autolayout.utils;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AutoUtils {
    private static final float DESIGN_WIDTH = 1920;
    private static final float DESIGN_HEIGHT = 1080;

    public static void auto(View view) {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        scale(view, Math.min(metrics.widthPixels / DESIGN_WIDTH, metrics.heightPixels / DESIGN_HEIGHT));
    }

    private static void scale(View view, float factor) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.width = size(params.width, factor);
            params.height = size(params.height, factor);
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                margins.setMargins(size(margins.leftMargin, factor), size(margins.topMargin, factor),
                        size(margins.rightMargin, factor), size(margins.bottomMargin, factor));
            }
        }
        view.setPadding(size(view.getPaddingLeft(), factor), size(view.getPaddingTop(), factor),
                size(view.getPaddingRight(), factor), size(view.getPaddingBottom(), factor));
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * factor);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                scale(group.getChildAt(i), factor);
            }
        }
    }

    /**
     * match_parent and wrap_content (negative) stay as they are.
     */
    private static int size(int px, float factor) {
        return px > 0 ? Math.max(1, Math.round(px * factor)) : px;
    }
}
