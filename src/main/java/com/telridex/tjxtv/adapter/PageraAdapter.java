/*
 * Pages the people held by DataUtils in a ViewPager, with one GridView of person tiles on each
 * page. setCount must run after the page count changes and before notifyDataSetChanged. With more
 * than one page, it reports a very large count so paging can continue past the last page, and
 * instantiateItem wraps the position back to a real page. getItemPosition returns POSITION_NONE,
 * so every page is rebuilt on each data change.
 */
package com.telridex.tjxtv.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.telridex.tjxtv.R;
import com.telridex.tjxtv.bean.Pager;
import com.telridex.tjxtv.bean.Person;
import com.telridex.tjxtv.util.DataUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

public class PageraAdapter extends PagerAdapter {
    private final Pager<Person> mPager;
    private List<View> mViews = new ArrayList<>();
    private final Context mContext;
    private int count;

    public PageraAdapter(Context context, Pager<Person> pager) {
        mContext = context;
        mPager = pager;
    }

    public void setCount() {
        // Example: maxIndex 3 gives Integer.MAX_VALUE, while 1 gives 1 and 0 gives 0. count stays
        // 0 until this is first called.
        this.count = mPager.getMaxIndex() > 1 ? Integer.MAX_VALUE : mPager.getMaxIndex();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so a page matches only its own
        // view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Wraps the position to a page: with 3 pages, position 7 maps to index 1, and getPagedList
        // then loads page 2, because page numbers start at 1.
        int index = position % mPager.getMaxIndex();
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_student_list, container, false);
        container.addView(view);
        AutoUtils.auto(view);
        GridView gridView = (GridView) view.findViewById(R.id.gridView);
        BaseAdapter adapter;
        List<Person> list = DataUtils.getInstance().getData().getPagedList(index + 1);
        // The tile layout depends on the total number of people, not on this page's size. For
        // example, 6 people gives Grid8Adapter in 4 columns.
        int count = DataUtils.getInstance().getData().getData().size();
        if (count <= 2) {
            gridView.setNumColumns(2);
            adapter = new Grid2Adapter(mContext, list);
        } else if (count <= 4) {
            gridView.setNumColumns(2);
            adapter = new Grid4Adapter(mContext, list);
        } else if (count <= 8) {
            gridView.setNumColumns(4);
            adapter = new Grid8Adapter(mContext, list);
        } else {
            gridView.setNumColumns(4);
            adapter = new GridAdapter(mContext, list);
        }
        gridView.setAdapter(adapter);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof View) container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object o) {
        // Treats every page as changed, so notifyDataSetChanged drops and rebuilds all pages with
        // fresh data.
        return POSITION_NONE;
    }
}
