/*
 * Holds the person list behind one grid page and builds the default tile, adapter_person, used
 * when more than eight people are shown. Grid2Adapter, Grid4Adapter and Grid8Adapter extend it.
 * They share its context, person list and static number format and replace only getView. getCount
 * drives how many tiles the GridView asks for, and each tile is filled from the person at that
 * position.
 */
package com.telridex.tjxtv.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telridex.tjxtv.R;
import com.telridex.tjxtv.bean.Person;
import com.telridex.tjxtv.util.CircleTransform;
import com.telridex.tjxtv.util.DensityUtils;
import com.telridex.tjxtv.util.Utils;
import com.telridex.tjxtv.view.ProgressView;
import com.squareup.picasso.Picasso;
import com.zhy.autolayout.utils.AutoUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Vector;

/**
 * Rows are read from mPersons by position; getItem and getItemId give no per-row values.
 */
public class GridAdapter extends BaseAdapter {

    protected final Context mContext;
    /**
     * Always a Vector copy made here, so later changes to the caller's list do not reach the grid.
     */
    protected List<Person> mPersons;
    /**
     * Static and shared by every grid adapter. The "0" pattern prints whole numbers with half-even
     * rounding, so 12.5 shows as 12 and 13.5 as 14.
     */
    protected static NumberFormat mNumberFormat = new DecimalFormat("0");

    public GridAdapter(Context context, List<Person> persons) {
        mContext = context;
        // Copying into a new Vector requires a non-null list; null makes the constructor throw.
        mPersons = new Vector<>(persons);
    }

    /**
     * Replaces the whole list with a new copy. It does not call notifyDataSetChanged, so the
     * caller has to do that to redraw.
     */
    public void setPersons(List<Person> data) {
        mPersons = new Vector<>(data);
    }

    @Override
    public int getCount() {
        return mPersons.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Inflates a new tile for every position, without attaching it, because the GridView adds it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.adapter_person, parent, false);
        // Scales the tile's dimensions for the screen through AutoLayout before binding.
        AutoUtils.auto(itemView);

        // Any failure while binding is printed, and the tile is returned partly filled.
        try {
            // Get student
            Person person = mPersons.get(position);
            // Name
            TextView name = (TextView) itemView.findViewById(R.id.name);
            name.setText(person.getName());
            // Heart rate
            TextView hrTxt = (TextView) itemView.findViewById(R.id.heartRate);
            // String.valueOf makes setText show the value as text instead of looking it up as a
            // resource id.
            hrTxt.setText(String.valueOf(person.getHeartRate()));
            // Zone value
            TextView tv_zone_value = (TextView) itemView.findViewById(R.id.tv_zone_value);
            // The "" prefix gives setText text rather than a number.
            tv_zone_value.setText("" + Utils.getZoneValueFromHeartRate(person.getHeartRate(), person.getAge()));
            // Calorie
            TextView tv_calorie = (TextView) itemView.findViewById(R.id.tv_calorie);
            tv_calorie.setText(mNumberFormat.format(person.getCalorie()));
            // Game over
            View over = itemView.findViewById(R.id.over);
            // The finish overlay appears only for the STOP state.
            if (person.getState() == Person.State.STOP) {
                over.setVisibility(View.VISIBLE);
            } else {
                over.setVisibility(View.GONE);
            }
            // Progress view
            ProgressView progressView = (ProgressView) itemView.findViewById(R.id.progressView);
            // Hands the person's zone data and heart-rate count to the progress bar.
            progressView.setData(person.getZones(), person.getHeartRateCount());
            //Background drawable coloured by zone
            GradientDrawable drawable = new GradientDrawable();
            // The background radius is 10 dp converted to pixels, and its fill colour comes from
            // the zone for this heart rate and age.
            drawable.setCornerRadius(DensityUtils.dp2px(mContext.getApplicationContext(), 10.0F));
            drawable.setColor(Utils.getColorFromZone(Utils.getZoneFromHeartRate(person.getHeartRate(), person.getAge())));
            ViewCompat.setBackground(itemView, drawable);

            //user icon
            final String iconUrl = person.getHeadImg();
            final TextView icon_tv = (TextView) itemView.findViewById(R.id.icon_tv);
            final ImageView person_icon = (ImageView) itemView.findViewById(R.id.icon_iv);
            // An image URL wins. Without one, a head name gives an oval text badge; with neither,
            // ic_man is loaded.
            if (!TextUtils.isEmpty(iconUrl)) {
                Picasso.with(mContext).load(iconUrl).transform(new CircleTransform()).into(person_icon);
                icon_tv.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(person.getHeadName())) {
                GradientDrawable gd = new GradientDrawable();// 创建drawable
                gd.setShape(GradientDrawable.OVAL);
                // Black is the fallback when there is no head colour or Color.parseColor throws on
                // it.
                int color = Color.BLACK;
                if (person.getHeadColor() != null) {
                    try {
                        color = Color.parseColor(person.getHeadColor());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                gd.setColor(color);
                icon_tv.setBackground(gd);
                icon_tv.setText(person.getHeadName());
                icon_tv.setVisibility(View.VISIBLE);
            } else {
                Picasso.with(mContext).load(R.drawable.ic_man).transform(new CircleTransform()).into(person_icon);
                icon_tv.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemView;
    }
}
