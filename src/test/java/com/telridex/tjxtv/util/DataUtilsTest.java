/*
 * Uses the DataUtils singleton with a fresh pager of 16 per page to check that change notices
 * reach listeners only after the main looper runs, and that getLast lists the three newest adds.
 * Persons are compared with equals, so new objects with the same device number match the stored
 * ones.
 */
package com.telridex.tjxtv.util;

import android.os.Looper;

import com.telridex.tjxtv.bean.Pager;
import com.telridex.tjxtv.bean.Person;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataUtilsTest {

    private static Person person(long device) {
        Person person = new Person();
        person.setDeviceNumber(device);
        return person;
    }

    @Test
    public void changesReachListenersOnTheMainThreadAndGetLastGivesTheNewestThree() {
        DataUtils data = DataUtils.getInstance();
        // Starting from a fresh empty pager keeps earlier use of the singleton out of the counts.
        data.setData(Pager.create(new Vector<Person>(), 16));
        List<Integer> changes = new ArrayList<>();
        data.registerChangedListener(changes::add);
        data.add(person(1));
        data.add(person(2));
        // The adds do not call the listener directly; the notices are posted and arrive as 0 and
        // then 1 once the looper idles.
        assertEquals(0, changes.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(0, 1), changes);
        assertEquals(List.of(person(2), person(1)), data.getLast());
        data.add(person(3));
        data.add(person(4));
        data.add(person(5));
        // After five adds, getLast gives 5, 4 and 3, newest first.
        assertEquals(List.of(person(5), person(4), person(3)), data.getLast());
        // Removing index 0 drops person 1, so person 2 moves to the front and a notice of 0
        // follows.
        data.remove(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, (int) changes.get(changes.size() - 1));
        assertEquals(person(2), data.getData().getData().get(0));
    }
}
