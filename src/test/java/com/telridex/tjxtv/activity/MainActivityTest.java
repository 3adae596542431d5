package com.telridex.tjxtv.activity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.telridex.tjxtv.Backend;
import com.telridex.tjxtv.R;
import com.telridex.tjxtv.util.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        Backend.reset();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void startShowsTodaysCountAndTheEmptyPicture() {
        RuntimeEnvironment.getApplication().getSharedPreferences("tjxtv", Context.MODE_PRIVATE).edit()
                .putInt("date_" + DateUtils.getNow("yyyy-MM-dd"), 7).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals("7", ((TextView) activity.findViewById(R.id.tv_today)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_empty).getVisibility());
    }
}
