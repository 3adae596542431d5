/*
 * Builds the person tile for the adapter_person_4 layout, which PageraAdapter picks when three or
 * four people are shown. It relies on GridAdapter for the context, the person list and the shared
 * number format. getView puts name, heart rate, zone value, calories, finish overlay, progress
 * bar, a zone-coloured rounded background, an avatar and a zone wave image onto a newly inflated
 * tile. The zone is worked out from heart rate and age; the background works it out again from the
 * same inputs, so both agree.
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

import java.util.List;

public class Grid4Adapter extends GridAdapter {


    public Grid4Adapter(Context context, List<Person> persons) {
        super(context, persons);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new tile on every call. attachToRoot is false because the GridView adds the
        // returned view itself.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.adapter_person_4, parent, false);
        // Scales the tile's sizes to the screen through AutoLayout before the fields are filled.
        AutoUtils.auto(itemView);

        // A failure at any step is printed and the tile is returned with whatever was already set.
        try {
            // Get student
            Person person = mPersons.get(position);
            String zone = Utils.getZoneFromHeartRate(person.getHeartRate(), person.getAge());
            // Name
            TextView name = (TextView) itemView.findViewById(R.id.name);
            name.setText(person.getName());
            // Heart rate
            TextView hrTxt = (TextView) itemView.findViewById(R.id.heartRate);
            // String.valueOf makes sure setText gets text and does not read an int as a resource
            // id.
            hrTxt.setText(String.valueOf(person.getHeartRate()));
            // Zone value
            TextView tv_zone_value = (TextView) itemView.findViewById(R.id.tv_zone_value);
            // Joining with "" turns the zone value into text for setText.
            tv_zone_value.setText("" + Utils.getZoneValueFromHeartRate(person.getHeartRate(), person.getAge()));
            // Calorie
            TextView tv_calorie = (TextView) itemView.findViewById(R.id.tv_calorie);
            // The "0" pattern shows whole numbers only, rounding half-even: 87.5 becomes 88, 86.5
            // becomes 86.
            tv_calorie.setText(mNumberFormat.format(person.getCalorie()));
            // Game over
            View over = itemView.findViewById(R.id.over);
            // The finish overlay is visible only in the STOP state.
            if (person.getState() == Person.State.STOP) {
                over.setVisibility(View.VISIBLE);
            } else {
                over.setVisibility(View.GONE);
            }
            // Progress view
            ProgressView progressView = (ProgressView) itemView.findViewById(R.id.progressView);
            // The progress view gets the person's zone data together with the heart-rate count.
            progressView.setData(person.getZones(), person.getHeartRateCount());
            //Background drawable coloured by zone
            GradientDrawable drawable = new GradientDrawable();
            // The corner radius is 10 dp converted to pixels for the current density.
            drawable.setCornerRadius(DensityUtils.dp2px(mContext.getApplicationContext(), 10.0F));
            drawable.setColor(Utils.getColorFromZone(Utils.getZoneFromHeartRate(person.getHeartRate(), person.getAge())));
            ViewCompat.setBackground(itemView, drawable);

            //user icon
            final String iconUrl = person.getHeadImg();
            final TextView icon_tv = (TextView) itemView.findViewById(R.id.icon_tv);
            final ImageView person_icon = (ImageView) itemView.findViewById(R.id.icon_iv);
            // An image URL takes priority, then a head-name badge, and the ic_man drawable is used
            // when neither is set.
            if (!TextUtils.isEmpty(iconUrl)) {
                Picasso.with(mContext).load(iconUrl).transform(new CircleTransform()).into(person_icon);
                icon_tv.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(person.getHeadName())) {
                GradientDrawable gd = new GradientDrawable();// 创建drawable
                gd.setShape(GradientDrawable.OVAL);
                // Black stays as the badge colour if no head colour is given or if parsing it
                // throws.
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

            //user icon ripple circle effect
            final ImageView iv_wave = (ImageView) itemView.findViewById(R.id.iv_wave);
            // Looks up a drawable named "wave_" plus the lower-cased zone. A missing name makes
            // getIdentifier return 0.
            iv_wave.setImageResource(mContext.getResources().getIdentifier("wave_" + zone.toLowerCase(), "drawable", mContext.getPackageName()));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemView;
    }
}
