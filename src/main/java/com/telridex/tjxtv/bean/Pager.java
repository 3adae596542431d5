/*
 * Splits a list into fixed-size pages numbered from 1. getPagedList returns one page,
 * getPageSize(int) gives that page's item count and getMaxIndex the number of pages. getIndex and
 * getPosition map a 0-based list position to its 0-based page and its slot in that page. pageSize
 * must be positive, since zero makes the division and modulo throw ArithmeticException.
 */
package com.telridex.tjxtv.bean;

import java.util.Collections;
import java.util.List;

public class Pager<T> {
    private volatile List<T> data;
    private int pageSize;

    private Pager(List<T> data, int pageSize) {
        this.data = data;
        this.pageSize = pageSize;
    }

    public static <T> Pager<T> create(List<T> data, int pageSize) {

        return new Pager<>(data, pageSize);

    }

    public List<T> getPagedList(int pageIndex) {
        List<T> list;
        // Page 1 starts at item 0; with 10 items and pageSize 4, page 3 spans 8 to 10 because the
        // end is clipped to the size.
        int from = (pageIndex - 1) * pageSize;
        if (from < data.size() && from >= 0) {
            int to = pageIndex * pageSize;
            if (to >= data.size()) {
                to = data.size();
            }
            // subList gives a view backed by data, not a copy, so a later add or remove on data
            // leaves the view's behaviour undefined.
            list = data.subList(from, to);
        } else {
            list = Collections.emptyList();
        }
        return list;
    }

    public int getPageSize(int pageIndex) {
        int pageSize = 0;
        int from = (pageIndex - 1) * this.pageSize;
        if (from < this.data.size() && from >= 0) {
            int to = pageIndex * this.pageSize;
            if (to >= this.data.size()) {
                to = data.size();
            }
            pageSize = to - from;
        }
        return pageSize;
    }


    public int getMaxIndex() {
        if (data == null || data.size() == 0) {
            return 0;
        }
        // 10 items with pageSize 4 give 3 pages; 8 items give 2.
        return data.size() % pageSize == 0 ? data.size() / pageSize == 0 ? 1 : data.size() / pageSize : data.size() / pageSize + 1;
    }

    public int getPageSize() {
        return pageSize;
    }

    public synchronized List<T> getData() {
        return data;
    }

    public int getIndex(int position) {
        int index;
        position = position + 1;
        // With pageSize 4, position 3 becomes 4 and lands on page 0, while position 4 becomes 5
        // and lands on page 1.
        index = position % pageSize == 0 ? position / pageSize == 0 ? 1 : position / pageSize : position / pageSize + 1;
        index = index - 1;
        return index;
    }

    public int getPosition(int realPosition) {
        return realPosition % pageSize;
    }

}
