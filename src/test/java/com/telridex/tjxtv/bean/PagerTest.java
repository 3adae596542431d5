/*
 * Checks the paging arithmetic of Pager on lists of consecutive integers, so each value equals its
 * position. Pages are numbered from 1: 25 items in pages of 10 give pages of 10, 10 and 5, pages 0
 * and 4 are empty, 20 items give exactly 2 pages, and no items give 0.
 */
package com.telridex.tjxtv.bean;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class PagerTest {

    private static List<Integer> numbers(int count) {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(i);
        }
        return list;
    }

    @Test
    public void pagesAreOneBasedAndTheLastOneHoldsTheRest() {
        Pager<Integer> pager = Pager.create(numbers(25), 10);
        assertEquals(3, pager.getMaxIndex());
        assertEquals(Arrays.asList(20, 21, 22, 23, 24), pager.getPagedList(3));
        assertEquals(5, pager.getPageSize(3));
        assertEquals(Collections.emptyList(), pager.getPagedList(0));
        assertEquals(Collections.emptyList(), pager.getPagedList(4));
        assertEquals(2, Pager.create(numbers(20), 10).getMaxIndex());
        assertEquals(0, Pager.create(numbers(0), 10).getMaxIndex());
        // getIndex(10) gives 1 and getPosition(23) gives 3, the same as 10 / 10 and 23 % 10.
        assertEquals(1, pager.getIndex(10));
        assertEquals(3, pager.getPosition(23));
    }
}
