/*
 * Builds the person tile for the adapter_person_2 layout, which PageraAdapter uses when at most
 * two people are shown. It reuses the context, person list and number format held by GridAdapter.
 * getView fills in the name, heart rate, zone value, calories, finish overlay, progress bar, a
 * rounded background coloured by heart-rate zone, an avatar and a wave image for that zone. The
 * zone string is worked out once from heart rate and age, and both the background colour and the
 * wave drawable lookup use it.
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

public class Grid2Adapter extends GridAdapter {


    public Grid2Adapter(Context context, List<Person> persons) {
        super(context, persons);
    }

    /**
     * Inflates a new tile on every call. attachToRoot is false because an AdapterView attaches its
     * children itself and rejects addView.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.adapter_person_2, parent, false);
        // Lets the AutoLayout library scale the inflated tile's sizes to the current screen before
        // any values are set.
        AutoUtils.auto(itemView);

        // Any exception below, such as an out-of-range position or a null zone, is printed, and
        // the partly filled tile is still returned.
        try {
            // Get student
            Person person = mPersons.get(position);
            // Worked out once so that the background colour and the wave image always match the
            // same zone.
            String zone = Utils.getZoneFromHeartRate(person.getHeartRate(), person.getAge());
            // Name
            TextView name = (TextView) itemView.findViewById(R.id.name);
            name.setText(person.getName());
            // Heart rate
            TextView hrTxt = (TextView) itemView.findViewById(R.id.heartRate);
            // String.valueOf passes text to setText, so a numeric value is not read as a string
            // resource id.
            hrTxt.setText(String.valueOf(person.getHeartRate()));
            // Zone value
            TextView tv_zone_value = (TextView) itemView.findViewById(R.id.tv_zone_value);
            // Joining with "" makes the result text, for the same reason as the heart rate above.
            tv_zone_value.setText("" + Utils.getZoneValueFromHeartRate(person.getHeartRate(), person.getAge()));
            // Calorie
            TextView tv_calorie = (TextView) itemView.findViewById(R.id.tv_calorie);
            // The shared "0" pattern drops all decimals and rounds half-even, so 123.6 shows as
            // 124 and 12.5 as 12.
            tv_calorie.setText(mNumberFormat.format(person.getCalorie()));
            // Game over
            View over = itemView.findViewById(R.id.over);
            // Only the STOP state shows the finish overlay; every other state hides it.
            if (person.getState() == Person.State.STOP) {
                over.setVisibility(View.VISIBLE);
            } else {
                over.setVisibility(View.GONE);
            }
            // Progress view
            ProgressView progressView = (ProgressView) itemView.findViewById(R.id.progressView);
            progressView.setData(person.getZones(), person.getHeartRateCount());
            //Background drawable coloured by zone
            GradientDrawable drawable = new GradientDrawable();
            // A 10 dp corner radius is converted to pixels for this screen, so the rounding looks
            // the same at any density.
            drawable.setCornerRadius(DensityUtils.dp2px(mContext.getApplicationContext(), 10.0F));
            drawable.setColor(Utils.getColorFromZone(zone));
            ViewCompat.setBackground(itemView, drawable);

            //user icon
            final String iconUrl = person.getHeadImg();
            final TextView icon_tv = (TextView) itemView.findViewById(R.id.icon_tv);
            final ImageView person_icon = (ImageView) itemView.findViewById(R.id.icon_iv);
            // The avatar source is chosen in order: image URL first, then a text badge from the
            // head name, then the bundled ic_man picture.
            if (!TextUtils.isEmpty(iconUrl)) {
                Picasso.with(mContext).load(iconUrl).transform(new CircleTransform()).into(person_icon);
                icon_tv.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(person.getHeadName())) {
                GradientDrawable gd = new GradientDrawable();// 创建drawable
                gd.setShape(GradientDrawable.OVAL);
                // Black is kept when the person has no head colour or when Color.parseColor
                // rejects the string.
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
            // The resource name is "wave_" plus the zone in lower case, so every zone needs a
            // drawable with that name. getIdentifier returns 0 when none exists.
            iv_wave.setImageResource(mContext.getResources().getIdentifier("wave_" + zone.toLowerCase(), "drawable", mContext.getPackageName()));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemView;
    }
}
