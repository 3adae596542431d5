/*
 * Builds the more compact person tile, adapter_person_8, which PageraAdapter uses for five to
 * eight people. Like the other tiles, it reads people from GridAdapter's list and formats calories
 * with GridAdapter's shared pattern. getView fills in name, heart rate, zone value, calories,
 * finish overlay, progress bar, a rounded background coloured by heart-rate zone and an avatar.
 * This tile has no wave image, so the zone is worked out only for the background colour.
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

public class Grid8Adapter extends GridAdapter {


    public Grid8Adapter(Context context, List<Person> persons) {
        super(context, persons);
    }

    /**
     * Inflates a new tile each time. attachToRoot is false because an AdapterView must add its
     * children itself.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.adapter_person_8, parent, false);
        // AutoLayout scales the inflated tile to the screen before the data is bound.
        AutoUtils.auto(itemView);

        // An exception at any step is printed, and the tile is returned as far as it was filled.
        try {
            // Get student
            Person person = mPersons.get(position);
            // Name
            TextView name = (TextView) itemView.findViewById(R.id.name);
            name.setText(person.getName());
            // Heart rate
            TextView hrTxt = (TextView) itemView.findViewById(R.id.heartRate);
            // String.valueOf hands setText a string, so the value is not taken as a resource id.
            hrTxt.setText(String.valueOf(person.getHeartRate()));
            // Zone value
            TextView tv_zone_value = (TextView) itemView.findViewById(R.id.tv_zone_value);
            // The "" prefix turns the zone value into text for setText.
            tv_zone_value.setText("" + Utils.getZoneValueFromHeartRate(person.getHeartRate(), person.getAge()));
            // Calorie
            TextView tv_calorie = (TextView) itemView.findViewById(R.id.tv_calorie);
            // Calories are shown with no decimals and rounded half-even, so 40.4 shows as 40 and
            // 40.6 as 41.
            tv_calorie.setText(mNumberFormat.format(person.getCalorie()));
            // Game over
            View over = itemView.findViewById(R.id.over);
            // Only STOP shows the finish overlay; any other state hides it.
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
            drawable.setCornerRadius(DensityUtils.dp2px(mContext.getApplicationContext(), 10.0F));
            // The zone comes from heart rate and age and picks the colour of the rounded 10 dp
            // background.
            drawable.setColor(Utils.getColorFromZone(Utils.getZoneFromHeartRate(person.getHeartRate(), person.getAge())));
            ViewCompat.setBackground(itemView, drawable);
            //user icon
            final String iconUrl = person.getHeadImg();
            final TextView icon_tv = (TextView) itemView.findViewById(R.id.icon_tv);
            final ImageView person_icon = (ImageView) itemView.findViewById(R.id.icon_iv);
            // Avatar precedence is image URL, then a coloured head-name badge, then the bundled
            // ic_man picture.
            if (!TextUtils.isEmpty(iconUrl)) {
                Picasso.with(mContext).load(iconUrl).transform(new CircleTransform()).into(person_icon);
                icon_tv.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(person.getHeadName())) {
                GradientDrawable gd = new GradientDrawable();// 创建drawable
                gd.setShape(GradientDrawable.OVAL);
                // The badge stays black when the head colour is null or cannot be parsed.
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
