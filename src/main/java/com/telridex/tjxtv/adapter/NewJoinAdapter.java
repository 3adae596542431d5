/*
 * Keeps its row list in step with DataUtils by registering a change listener in the constructor.
 * Each change refills the same Vector and redraws. Rows are recycled through convertView, so
 * getView resets every view whose state depends on the person. The owner must call unregister when
 * the list is no longer shown; otherwise DataUtils keeps calling this adapter.
 */
package com.telridex.tjxtv.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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
import com.telridex.tjxtv.util.DataUtils;
import com.squareup.picasso.Picasso;
import com.zhy.autolayout.utils.AutoUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Lists the people from DataUtils' getLast with name, join time and avatar. The list refreshes
 * itself whenever DataUtils reports a change, until unregister is called.
 */
public class NewJoinAdapter extends BaseAdapter {

    /**
     * Shared by every instance. It formats on a 24-hour clock in the device locale, so a join at
     * 2:05:09 pm shows as 14:05:09.
     */
    private static final DateFormat mDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    private final Context mContext;
    private List<Person> mPersons;
    /**
     * Kept in a field so that unregister can remove the same listener object that was registered.
     */
    private final DataUtils.OnDataChangeListener mOnDataChangeListener;

    public NewJoinAdapter(Context context) {
        mContext = context;
        // The change code is ignored: every change replaces the list contents with DataUtils'
        // current getLast result and redraws.
        mOnDataChangeListener = new DataUtils.OnDataChangeListener() {
            @Override
            public void onChanged(int code) {
                mPersons.clear();
                mPersons.addAll(DataUtils.getInstance().getLast());
                notifyDataSetChanged();
            }
        };
        DataUtils.getInstance().registerChangedListener(mOnDataChangeListener);
        mPersons = new Vector<>(DataUtils.getInstance().getLast());
    }

    /**
     * Must be called when the list is no longer shown, or DataUtils keeps updating this adapter.
     */
    public void unregister() {
        DataUtils.getInstance().unregisterChangedListener(mOnDataChangeListener);
    }

    @Override
    public int getCount() {
        // Returns 0 while mPersons is still null.
        return mPersons == null ? 0 : mPersons.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is given. A reused row keeps the previous person's
        // views, so every field below is set again.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_new_join, parent, false);
            AutoUtils.auto(convertView);
        }

        Person person = mPersons.get(position);

        TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        TextView tv_create_time = (TextView) convertView.findViewById(R.id.tv_create_time);

        tv_name.setText(person.getName());
        // DateFormat.format accepts a Date or a Number of milliseconds and throws for other types.
        tv_create_time.setText(mDateFormat.format(person.getCreateTime()));

        //user icon
        final String iconUrl = person.getHeadImg();
        final TextView icon_tv = (TextView) convertView.findViewById(R.id.icon_tv);
        final ImageView person_icon = (ImageView) convertView.findViewById(R.id.icon_iv);
        // The three avatar cases set the visibility of both the image and the badge, so a recycled
        // row never shows the previous person's avatar type.
        if (!TextUtils.isEmpty(iconUrl)) {
            Picasso.with(mContext).load(iconUrl).transform(new CircleTransform()).into(person_icon);
            icon_tv.setVisibility(View.GONE);
            person_icon.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(person.getHeadName())) {
            GradientDrawable gd = new GradientDrawable();// 创建drawable
            gd.setShape(GradientDrawable.OVAL);
            // Black is kept when the head colour is null or fails to parse; the parse error is
            // dropped without logging.
            int color = Color.BLACK;
            if (person.getHeadColor() != null) {
                try {
                    color = Color.parseColor(person.getHeadColor());
                } catch (Exception e) {
                }
            }
            gd.setColor(color);
            icon_tv.setBackground(gd);
            icon_tv.setText(person.getHeadName());
            icon_tv.setVisibility(View.VISIBLE);
            person_icon.setVisibility(View.GONE);
        } else {
            Picasso.with(mContext).load(R.drawable.ic_man).transform(new CircleTransform()).into(person_icon);
            icon_tv.setVisibility(View.GONE);
            person_icon.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
