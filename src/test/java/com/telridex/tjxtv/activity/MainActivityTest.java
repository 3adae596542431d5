/*
 * Robolectric tests of MainActivity driven through TestHost. Each test starts from reset server
 * answers, and each launched activity is ended afterwards. The tests feed hub datagrams built by
 * HubStandIn or fake BLE adverts, then check the people list from DataUtils, the counts on screen
 * and the stored preferences.
 */
package com.telridex.tjxtv.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.telridex.tjxtv.R;
import com.telridex.tjxtv.TestHost;
import com.telridex.tjxtv.bean.Person;
import com.telridex.tjxtv.util.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;

import hub.HubStandIn;

import static com.telridex.tjxtv.TestHost.people;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start, and the live data of hub and BLE modes with the profile lookup and the timeouts.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The preferences key the tests use for today's count, built once when the class loads.
     */
    private static final String TODAY = "date_" + DateUtils.getNow("yyyy-MM-dd");

    @Before
    public void setUp() {
        // Clears answers and recorded requests from an earlier test and restores the default
        // checkVersion answer.
        TestHost.reset();
    }

    @After
    public void tearDown() {
        // Ends every launched activity so the next test can open the UDP port again.
        TestHost.finish();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The probe carries only the device number, which is enough for Person.equals; returns null
     * when nobody has that number.
     */
    private static Person person(long device) {
        Person probe = new Person();
        probe.setDeviceNumber(device);
        int index = people().indexOf(probe);
        return index == -1 ? null : people().get(index);
    }

    @Test
    public void startShowsTodaysCountTheEmptyPictureAndHidesAVideoThatCannotPlay() {
        // Written before launch, so the 7 on screen must come from startup reading the stored
        // count.
        TestHost.prefs().edit().putInt(TODAY, 7).commit();
        MainActivity activity = TestHost.launch();
        assertEquals("7", text(activity, R.id.tv_today));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_empty).getVisibility());
        assertTrue((activity.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Ties the fixed resource id to the entry name bg_video.
        assertEquals("bg_video", activity.getResources().getResourceEntryName(2131492864));
        VideoView video = activity.findViewById(R.id.videoView);
        // Reports a playback error (what 1, extra 0); the listener must hide the video view.
        shadowOf(video).getOnErrorListener().onError(null, 1, 0);
        assertEquals(View.GONE, video.getVisibility());
    }

    @Test
    public void hubFramesAddAPersonPerDeviceAndUpdateThem() throws Exception {
        MainActivity activity = TestHost.launch();
        // Sent repeatedly because the hub port opens some time after launch.
        TestHost.sendUntil(HubStandIn.frame(101, 120), () -> person(101) != null);
        Person person = person(101);
        long firstCount = person.getHeartRateCount();
        // The second frame changes only the rate, so the same Person object must be updated rather
        // than a new one added.
        TestHost.sendUntil(HubStandIn.frame(101, 171), () -> person.getHeartRate() == 171);
        assertEquals(1, people().size());
        assertTrue(person.getHeartRateCount() > firstCount);
        // Rate 120 then 171 leaves Z1 as the first zone run and Z3 as the last.
        assertEquals("Z3", person.getZones().get(person.getZones().size() - 1).getZone());
        assertEquals("Z1", person.getZones().get(0).getZone());
        assertTrue(person.getLastUpdateTime() > 0);
        // The count on screen updates later on the main thread, hence waitFor.
        TestHost.waitFor(() -> "1".equals(text(activity, R.id.tv_now)));
        assertEquals("1", text(activity, R.id.tv_today));
        assertEquals(1, TestHost.prefs().getInt(TODAY, 0));
        assertEquals(View.GONE, activity.findViewById(R.id.main_empty).getVisibility());

        // the count of the day survives a restart
        TestHost.finish();
        // A fresh activity shows 1, which it can only get from the stored count.
        assertEquals("1", text(TestHost.launch(), R.id.tv_today));
    }

    @Test
    public void receiveDataUnescapesFramesAndSkipsOtherDevicesAndStopsAtAnUnknownType() throws Exception {
        TestHost.launch();
        ByteArrayOutputStream datagram = new ByteArrayOutputStream();
        byte[] otherDevice = HubStandIn.frame(201, 90);
        // With byte 9 set to 0x33 this frame must be skipped, so device 201 never appears.
        otherDevice[9] = 0x33;
        datagram.write(otherDevice);
        // The device number and the rate contain the bytes 0x7e and 0x7d, so this frame checks
        // that they come back unescaped: number 0x7e7d0001 and rate 0x7e.
        datagram.write(HubStandIn.frame(0x7e7d0001L, 0x7e));
        byte[] unknownType = HubStandIn.frame(202, 90);
        // Type byte 5 is unknown, so parsing stops there and frame 203 after it is never read.
        unknownType[2] = 5;
        datagram.write(unknownType);
        datagram.write(HubStandIn.frame(203, 90));
        TestHost.sendUntil(datagram.toByteArray(), () -> person(0x7e7d0001L) != null);
        assertEquals(0x7e, person(0x7e7d0001L).getHeartRate());
        // Only the escaped frame's person exists: 201 is skipped, and 202 and 203 are dropped at
        // the unknown type.
        assertEquals(1, people().size());
    }

    @Test
    public void bleModeAsksForBluetoothThenTakesHeartRatesOfHwBandsOncePerSecond() {
        TestHost.prefs().edit().putInt("modeType", MainActivity.TYPE_BLE).commit();
        MainActivity activity = TestHost.launch();
        // Collection must have started before the Bluetooth request can be checked.
        TestHost.waitFor(() -> TestHost.collecting(activity));
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(activity).receiveResult(ask, android.app.Activity.RESULT_OK, null);
        // The scan callback the app registered once Bluetooth was granted.
        BluetoothAdapter.LeScanCallback scan = shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback();

        // Starts in the first half of a wall-clock second, so the next adverts all fall within
        // that second.
        TestHost.waitFor(() -> System.currentTimeMillis() % 1000 < 500);
        scan.onLeScan(band("HW-12"), -50, record(100));
        // Same band in the same second: 110 is ignored and the rate stays 100.
        scan.onLeScan(band("HW-12"), -50, record(110));
        // A name without the HW- prefix is ignored, and so is an advert with only the flags
        // segment.
        scan.onLeScan(band("XX-13"), -50, record(100));
        scan.onLeScan(band("HW-14"), -50, new byte[]{2, 1, 6});
        assertEquals(1, people().size());
        assertEquals(100, person(12).getHeartRate());
        long second = System.currentTimeMillis() / 1000;
        // Moves into the next whole second, so HW-12's next advert counts again.
        TestHost.waitFor(() -> System.currentTimeMillis() / 1000 > second);
        scan.onLeScan(band("HW-12"), -50, record(110));
        assertEquals(110, person(12).getHeartRate());
        // Two readings were taken, one in each second.
        assertEquals(2, person(12).getHeartRateCount());
    }

    private static BluetoothDevice band(String name) {
        // Every band shares one address, so the app must tell them apart by name (HW-12 gives 12).
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        return device;
    }

    /** An advertisement whose last segment carries the heart rate in its seventh byte. */
    private static byte[] record(int heartRate) {
        // The segment length 10 covers the 0xff type byte and nine data bytes.
        return new byte[]{2, 1, 6, 10, (byte) 0xff, 0, 1, 2, 3, 4, (byte) heartRate, 7, 8, 9, 0, 0};
    }

    @Test
    public void profileLookupFillsPeopleWithoutAProfile() throws Exception {
        TestHost.answer("api/tt/user/getSigns", "[{\"deviceId\":101,\"realName\":\"张伟\",\"age\":30,"
                + "\"sex\":\"M\",\"lastHeight\":175,\"lastWeight\":70.5,\"headImg\":\"\","
                + "\"headColor\":\"#3f51b5\",\"headName\":\"张\"}]");
        TestHost.launch();
        TestHost.sendUntil(HubStandIn.frame(101, 120), () -> person(101) != null);
        // The profile lookup runs after the person appears, so the test waits for a field it
        // fills.
        TestHost.waitFor(() -> person(101).getHeadName() != null);
        Person person = person(101);
        assertEquals("张伟", person.getName());
        assertEquals(30, person.getAge());
        assertEquals(70.5, person.getWeight(), 0);
        assertEquals("#3f51b5", person.getHeadColor());
        // The sex code "M" must become true.
        assertTrue(person.isSex());
        // bodies returns the query for GET and the body for other methods, so either way must
        // carry devices=101.
        assertTrue(TestHost.bodies("api/tt/user/getSigns").contains("devices=101"));
    }

    @Test
    public void silentPeopleShowOverThenLeaveAfterTheStoredTimes() throws Exception {
        // Short stored times let the person first turn STOP and then be removed, both within
        // waitFor's 10 s limit.
        TestHost.prefs().edit().putLong("removeTime", 1000).putLong("offlineTime", 3000).commit();
        TestHost.launch();
        TestHost.sendUntil(HubStandIn.frame(101, 120), () -> person(101) != null);
        TestHost.waitFor(() -> person(101).getState() == Person.State.STOP);
        TestHost.waitFor(() -> people().isEmpty());
    }
}
