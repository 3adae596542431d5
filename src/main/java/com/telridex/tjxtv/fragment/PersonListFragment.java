/*
 * Shows one page of the shared person list in a grid, with one coloured card per person.
 * newInstance stores a 0-based page index in the arguments and onCreate reads it back. initViews
 * inflates the layout and finds the GridView. initData then fills the grid from the Pager in
 * DataUtils, creating the adapter once and afterwards swapping its list and notifying it. update
 * reruns initData so callers can refresh after the shared data changes.
 */
package com.telridex.tjxtv.fragment;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telridex.tjxtv.R;
import com.telridex.tjxtv.bean.Person;
import com.telridex.tjxtv.util.CircleTransform;
import com.telridex.tjxtv.util.DataUtils;
import com.telridex.tjxtv.util.DensityUtils;
import com.telridex.tjxtv.util.Utils;
import com.telridex.tjxtv.view.ProgressView;
import com.squareup.picasso.Picasso;
import com.zhy.autolayout.utils.AutoUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Vector;

public class PersonListFragment extends BaseFragment {

    private View mView;

    private int index = 1;

    private GridView gridView;
    /**
     * Pattern "0" prints calories with no fraction digits, rounding half-even, so 12.5 shows as 12
     * and 13.5 as 14.
     */
    private NumberFormat mNumberFormat = new DecimalFormat("0");

    public static PersonListFragment newInstance(int index) {
        PersonListFragment fragment = new PersonListFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, as when the fragment is constructed directly, the index keeps its
        // default or the value given to setIndex.
        if (getArguments() == null) {
            return;
        }
        this.index = getArguments().getInt("index");
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_student_list, container, false);
        AutoUtils.auto(mView);
        gridView = (GridView) mView.findViewById(R.id.gridView);
        return mView;
    }

    @Override
    protected void initData() {
        // gridView is null until initViews has run, so a call made before that does nothing.
        if (gridView != null) {
            GridAdapter mAdapter = (GridAdapter) gridView.getAdapter();
            if (mAdapter == null) {
                // The Pager counts pages from 1, so index 0 loads page 1.
                List<Person> mPersons = DataUtils.getInstance().getData().getPagedList(index + 1);

                mAdapter = new GridAdapter(mPersons);

                gridView.setAdapter(mAdapter);
            } else {
                mAdapter.setPersons(DataUtils.getInstance().getData().getPagedList(index + 1));
                mAdapter.notifyDataSetChanged();
            }
        }

    }

    public void update() {
        initData();
    }

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private int realPosition;

    public int getRealPosition() {
        return realPosition;
    }

    public void setRealPosition(int realPosition) {
        this.realPosition = realPosition;
    }

    private class GridAdapter extends BaseAdapter {
        private List<Person> mPersons;

        public GridAdapter(List<Person> persons) {
            // The page arrives as a subList view of the shared list. Copying it into a Vector
            // gives the adapter a snapshot that later add or remove calls on the shared list
            // cannot disturb.
            this.mPersons = new Vector<>(persons);
        }

        public void setPersons(List<Person> persons) {
            this.mPersons = new Vector<>(persons);
        }

        @Override
        public int getCount() {
            return mPersons.size();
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
            // A new view is inflated on every call and convertView is ignored, so no recycled cell
            // carries over the icon visibility or background of another person.
            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_person, parent, false);
            AutoUtils.auto(convertView);
            // A failure while binding is printed, and the partly filled view is still returned, so
            // one bad person does not stop the grid.
            try {
                Person mPerson = mPersons.get(position);

                TextView name = (TextView) convertView.findViewById(R.id.name);
                name.setText(mPerson.getName());
                TextView heartRate = (TextView) convertView.findViewById(R.id.heartRate);
                // Converted to text because setText with a bare int would be read as a string
                // resource id; the zone value below is turned into text by appending "" for the
                // same reason.
                heartRate.setText(String.valueOf(mPerson.getHeartRate()));
                TextView tv_zone_value = (TextView) convertView.findViewById(R.id.tv_zone_value);
                tv_zone_value.setText(Utils.getZoneValueFromHeartRate(mPerson.getHeartRate(), mPerson.getAge()) + "");

                TextView tv_calorie = (TextView) convertView.findViewById(R.id.tv_calorie);
                tv_calorie.setText(mNumberFormat.format(mPerson.getCalorie()));

                View over = convertView.findViewById(R.id.over);
                // The overlay is shown only for a stopped person and hidden for every other state.
                if (mPerson.getState() == Person.State.STOP) {
                    over.setVisibility(View.VISIBLE);
                } else {
                    over.setVisibility(View.GONE);
                }
                ProgressView progressView = (ProgressView) convertView.findViewById(R.id.progressView);
                progressView.setData(mPerson.getZones(), mPerson.getHeartRateCount());

                // Each card gets its own drawable with 10 dp corners, filled with the colour of
                // the zone that the person's heart rate and age fall in.
                GradientDrawable gd = new GradientDrawable();
                gd.setCornerRadius(DensityUtils.dp2px(getActivity().getApplicationContext(), 10.0F));
                gd.setColor(Utils.getColorFromZone(Utils.getZoneFromHeartRate(mPerson.getHeartRate(), mPerson.getAge())));
                ViewCompat.setBackground(convertView, gd);


                String iconUrl = mPerson.getHeadImg();

                TextView icon_tv = (TextView) convertView.findViewById(R.id.icon_tv);
                ImageView person_icon = (ImageView) convertView.findViewById(R.id.icon_iv);
                // An image URL is loaded through Picasso and cropped by CircleTransform. Without
                // one, a head name is shown as text on an oval, and without that the default
                // drawable is loaded. The text view is hidden whenever an image is used.
                if (!TextUtils.isEmpty(iconUrl)) {
                    Picasso.with(getActivity()).load(iconUrl).transform(new CircleTransform()).into(person_icon);
                    icon_tv.setVisibility(View.GONE);
                } else {
                    if (!TextUtils.isEmpty(mPerson.getHeadName())) {
                        GradientDrawable gd2 = new GradientDrawable();
                        gd2.setShape(GradientDrawable.OVAL);
                        // Black stays when headColor is null or Color.parseColor rejects it.
                        int color = Color.BLACK;
                        if (mPerson.getHeadColor() != null) {
                            try {
                                color = Color.parseColor(mPerson.getHeadColor());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        gd2.setColor(color);
                        icon_tv.setBackground(gd2);
                        icon_tv.setText(mPerson.getHeadName());
                        icon_tv.setVisibility(View.VISIBLE);
                    } else {
                        Picasso.with(getActivity()).load(R.drawable.ic_man).transform(new CircleTransform()).into(person_icon);
                        icon_tv.setVisibility(View.GONE);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            return convertView;
        }
    }
}
