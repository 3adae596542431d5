/*
 * Operates the settings drawer of MainActivity as a remote would, through dispatched key events
 * and clicks, and checks what Save stores and how the screen restarts. setUp waits until the
 * activity is collecting, so keys and the pager act on a running screen. save opens the drawer
 * with MENU only when it is closed, then picks a mode radio, fills the hub ids and the two time
 * fields and presses the save button. settle calls computeScroll on every poll so the drawer's
 * slide reaches its open or closed end state. Stored values are read back through TestHost.prefs.
 */
package com.telridex.tjxtv.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.telridex.tjxtv.R;
import com.telridex.tjxtv.TestHost;
import com.telridex.tjxtv.util.ToastUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import hub.HubStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings drawer as a remote control drives it: MENU, BACK and the D-pad, the mode radio,
 * the fields and Save.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsDrawerTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        TestHost.reset();
        activity = TestHost.launch();
        TestHost.waitFor(() -> TestHost.collecting(activity));
    }

    @After
    public void tearDown() {
        TestHost.finish();
    }

    private boolean key(int keyCode) {
        // Only a key-down event is sent; the return value says whether the activity consumed it,
        // which the BACK check relies on.
        return activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    /** Runs the drawer's animation until it is open or closed. */
    private void settle(boolean open) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        TestHost.waitFor(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.END) == open;
        });
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    private void save(int mode, String hubs, String removeTime, String offlineTime) {
        // MENU toggles the drawer, so pressing it while the drawer is already open would close it.
        if (!((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.END)) {
            key(KeyEvent.KEYCODE_MENU);
            settle(true);
        }
        activity.findViewById(mode).performClick();
        field(R.id.et_hubs).setText(hubs);
        field(R.id.et_remove_time).setText(removeTime);
        field(R.id.et_offline_time).setText(offlineTime);
        activity.findViewById(R.id.btn_change_setting).performClick();
    }

    @Test
    public void savingStoresTheSettingsAndRestartsInTheChosenMode() {
        TestHost.answer("api/tt/hub/moniter", "{\"moniterId\":\"m1\"}");
        save(R.id.rb_net, "1,2", "40", "15");
        // The network radio stores mode 3, and the seconds typed are stored as milliseconds: the
        // 40 in the remove-time field becomes 40000 under offlineTime, and the 15 in the
        // offline-time field becomes 15000 under removeTime.
        assertEquals(3, TestHost.prefs().getInt("modeType", 0));
        assertEquals("1,2", TestHost.prefs().getString("HUBIds", ""));
        assertEquals(40000, TestHost.prefs().getLong("offlineTime", 0));
        assertEquals(15000, TestHost.prefs().getLong("removeTime", 0));
        // Saving finishes this activity and starts a new MainActivity; the test launches that
        // screen itself from the recorded intent.
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        activity = TestHost.launch(restart);
        // The restarted screen registers a monitor for the stored hubs and shows the stored times
        // back in the fields they were typed into, with the remove-time field disabled in network
        // mode.
        TestHost.waitFor(() -> !TestHost.bodies("api/tt/hub/moniter").isEmpty());
        assertEquals("hubs=1%2C2", TestHost.bodies("api/tt/hub/moniter").get(0));
        assertEquals("40", field(R.id.et_remove_time).getText().toString());
        assertEquals("15", field(R.id.et_offline_time).getText().toString());
        assertFalse(field(R.id.et_remove_time).isEnabled());
    }

    @Test
    public void savingInHubModeLeavesTheHubPortToTheRestartedScreen() throws Exception {
        // Hub mode needs no hub ids; after Save finishes the first screen, the restarted one must
        // receive frames from one device and then from another.
        save(R.id.rb_hub, "", "30", "10");
        activity = TestHost.launch(shadowOf(activity).getNextStartedActivity());
        TestHost.waitFor(() -> TestHost.collecting(activity));
        TestHost.sendUntil(HubStandIn.frame(101, 120), () -> TestHost.people().size() == 1);
        TestHost.sendUntil(HubStandIn.frame(102, 120), () -> TestHost.people().size() == 2);
    }

    @Test
    public void eachCheckToastsItsMessageAndStoresNothing() {
        // Three invalid saves are each expected to toast their own message: no hub ids in network
        // mode, a second id that is not numeric, and a remove time of 5 that is below the offline
        // time of 10.
        save(R.id.rb_net, "", "30", "10");
        assertEquals("您没有输入HUBId", ShadowToast.getTextOfLatestToast());
        save(R.id.rb_net, "1,a", "30", "10");
        assertEquals("第2个HubId不是数字id", ShadowToast.getTextOfLatestToast());
        save(R.id.rb_hub, "", "5", "10");
        assertEquals("移除时间不能比离线时间短", ShadowToast.getTextOfLatestToast());
        // After all three attempts nothing is stored, no restart is requested and the screen is
        // not finishing.
        assertFalse(TestHost.prefs().contains("modeType"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aToastAskedForOffTheMainThreadShowsOnIt() throws Exception {
        // The toast is requested on another thread and does not show until the main looper runs,
        // so ToastUtil posts it to the main thread.
        Thread other = new Thread(() -> ToastUtil.getInstance().show(R.string.app_name));
        other.start();
        other.join();
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.app_name), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theRadioShowsHubIdsOnlyForNetworkAndClosingDropsEdits() {
        key(KeyEvent.KEYCODE_MENU);
        settle(true);
        // In the default hub mode the hub id row is hidden; network shows it and disables the
        // offline time field, and BLE hides it again and enables the field.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_hub).getVisibility());
        activity.findViewById(R.id.rb_net).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_hub).getVisibility());
        assertFalse(field(R.id.et_offline_time).isEnabled());
        activity.findViewById(R.id.rb_ble).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_hub).getVisibility());
        assertTrue(field(R.id.et_offline_time).isEnabled());
        field(R.id.et_remove_time).setText("99");

        // BACK is consumed while the drawer is open and closes it; the field returns to the stored
        // 30 and the radio to hub, so unsaved edits are dropped.
        assertTrue(key(KeyEvent.KEYCODE_BACK));
        settle(false);
        assertEquals("30", field(R.id.et_remove_time).getText().toString());
        assertEquals(R.id.rb_hub, ((android.widget.RadioGroup) activity.findViewById(R.id.rg_model)).getCheckedRadioButtonId());
    }

    @Test
    public void menuTogglesTheDrawerAndTheDpadTurnsPagesOnlyWhileItIsClosed() throws Exception {
        ByteArrayOutputStream datagram = new ByteArrayOutputStream();
        // Seventeen devices are needed to get a second page, since one page holds 16.
        for (int device = 1; device <= 17; device++) {
            datagram.write(HubStandIn.frame(device, 100));
        }
        ViewPager pager = activity.findViewById(R.id.viewPager);
        TestHost.sendUntil(datagram.toByteArray(), () -> pager.getAdapter().getCount() > 1);
        int page = pager.getCurrentItem();
        // With the drawer closed, right and left each move exactly one page.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(page + 1, pager.getCurrentItem());
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(page, pager.getCurrentItem());

        key(KeyEvent.KEYCODE_MENU);
        settle(true);
        // While the drawer is open the same key leaves the page where it is.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(page, pager.getCurrentItem());
        key(KeyEvent.KEYCODE_MENU);
        settle(false);
    }
}
