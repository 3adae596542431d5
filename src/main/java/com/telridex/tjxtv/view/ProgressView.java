package com.telridex.tjxtv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.telridex.tjxtv.bean.Zone;
import com.telridex.tjxtv.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A person's zone history: the zone runs side by side from the left, each as wide as its share of
 * all readings, in its zone colour.
 */
public class ProgressView extends View {
    private final Paint mPaint = new Paint();
    private List<Zone> mZones = new ArrayList<>();
    private int mTotal;

    public ProgressView(Context context) {
        super(context);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<Zone> zones, int total) {
        mZones = new ArrayList<>(zones);
        mTotal = total;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mTotal <= 0) {
            return;
        }
        float left = 0;
        for (Zone zone : mZones) {
            float right = left + (float) getWidth() * zone.getCount() / mTotal;
            mPaint.setColor(Utils.getColorFromZone(zone.getZone()));
            canvas.drawRect(left, 0, right, getHeight(), mPaint);
            left = right;
        }
    }
}
