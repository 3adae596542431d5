/*
 * Process-wide holder of the person Pager shared by screens. add and remove change the Pager's
 * backing list and then post the affected index to every registered listener on the main thread.
 * getLast returns the newest three persons. setData must run first, since the other data methods
 * go through getData and a null Pager throws NullPointerException.
 */
package com.telridex.tjxtv.util;

import android.os.Handler;
import android.os.Looper;

import com.telridex.tjxtv.bean.Pager;
import com.telridex.tjxtv.bean.Person;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class DataUtils {

    /**
     * The nested holder creates the instance on the first getInstance call, and class
     * initialization makes that happen once across threads.
     */
    private static class Holder {
        private static DataUtils mInstance = new DataUtils();
    }


    private DataUtils() {
    }

    public static DataUtils getInstance() {
        return Holder.mInstance;
    }

    private Pager<Person> mData;

    public void setData(Pager<Person> mData) {
        this.mData = mData;
    }

    public synchronized Pager<Person> getData() {
        return mData;
    }

    public int add(Person person) {

        boolean add = getData().getData().add(person);
        int lastIndexOf;
        if (add) {
            // After a successful add the new person is last, so its index is size minus one.
            lastIndexOf = getData().getData().size() - 1;
            notifyDataChanged(lastIndexOf);
        } else {
            lastIndexOf = -1;
        }
        return lastIndexOf;
    }

    public void remove(int index) {
        getData().getData().remove(index);

        notifyDataChanged(index);
    }

    public interface OnDataChangeListener {
        void onChanged(int index);
    }

    /**
     * A HashSet, so registering the same listener twice still notifies it once.
     */
    private Set<OnDataChangeListener> mOnDataChangeListeners = new HashSet<OnDataChangeListener>();

    public void registerChangedListener(OnDataChangeListener onDataChangeListener) {
        mOnDataChangeListeners.add(onDataChangeListener);
    }

    public void unregisterChangedListener(OnDataChangeListener onDataChangeListener) {
        mOnDataChangeListeners.remove(onDataChangeListener);
    }

    private Handler mHandler = new Handler(Looper.getMainLooper());

    public void notifyDataChanged(final int index) {
        // Posting to the main looper runs listeners later on the UI thread, even when the change
        // was made there.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnDataChangeListener mOnDataChangeListener : mOnDataChangeListeners) {
                    mOnDataChangeListener.onChanged(index);
                }
            }
        });
    }

    public synchronized List<Person> getLast() {


        List<Person> pagedList = getData().getData();
        List<Person> list;
        // Five persons A to E give C, D, E, reversed to E, D, C; three or fewer are copied whole
        // and reversed.
        if (pagedList.size() <= 3) {
            list = new Vector<>(pagedList);
        } else {
            list = new Vector<Person>();
            for (int i = pagedList.size() - 3; i < pagedList.size(); i++) {
                Person person = pagedList.get(i);
                list.add(person);
            }
        }
        //按最后一位在前
        Collections.reverse(list);
        return list;

    }
}
