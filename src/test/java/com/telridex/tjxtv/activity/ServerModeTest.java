/*
 * Runs MainActivity in server mode, where people come from the HTTP API and not from hub frames.
 * setUp stores the server mode and hub ids "1,2" before launch and answers monitor registration
 * with id m1. Each test then sets the getData answer with serve and waits for polling to carry it
 * into the people list. The monitor id returned at registration is expected in every getData
 * request and in the removal sent on exit.
 */
package com.telridex.tjxtv.activity;

import android.widget.TextView;

import com.telridex.tjxtv.R;
import com.telridex.tjxtv.TestHost;
import com.telridex.tjxtv.bean.Person;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.telridex.tjxtv.TestHost.people;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Server mode: ServerThread registers a monitor for the stored hubs, polls its data into the list
 * and unregisters on exit.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerModeTest {

    @Before
    public void setUp() {
        TestHost.reset();
        TestHost.prefs().edit().putInt("modeType", MainActivity.TYPE_SERVER).putString("HUBIds", "1,2").commit();
        TestHost.answer("api/tt/hub/moniter", "{\"moniterId\":\"m1\"}");
    }

    @After
    public void tearDown() {
        TestHost.finish();
    }

    /**
     * Builds one getData record in which id serves as both device id and name suffix, status and
     * heartRate go into realTime, and calore gives the calorie figure of 35.
     */
    private static String record(long id, int status, int heartRate) {
        return "{\"id\":" + id + ",\"startTime\":\"2026-12-16 10:00:00\",\"userInfo\":{\"deviceId\":" + id
                + ",\"realName\":\"P" + id + "\",\"age\":30,\"sex\":\"F\",\"lastWeight\":55},\"realTime\":{\"status\":"
                + status + ",\"heartRate\":" + heartRate + ",\"lastTime\":\"2026-12-16 10:00:05\"},"
                + "\"recordCount\":{\"calore\":35}}";
    }

    private static void serve(String... records) {
        TestHost.answer("api/tt/hub/getData", "{\"data\":[" + String.join(",", records) + "]}");
    }

    /**
     * Returns null when no stored person has that device; the waits use this to mean not yet added
     * or already removed.
     */
    private static Person person(long device) {
        for (Person person : people()) {
            if (person.getDeviceNumber() == device) {
                return person;
            }
        }
        return null;
    }

    @Test
    public void registersForTheHubsShowsTheirPeopleAndUnregistersOnExit() {
        serve(record(101, 1, 120));
        MainActivity activity = TestHost.launch();
        // Waits for the tv_now counter to show 1 as well as for the person, because the view
        // updates after the data does.
        TestHost.waitFor(() -> person(101) != null && "1".equals(((TextView) activity.findViewById(R.id.tv_now)).getText().toString()));
        Person person = person(101);
        assertEquals("P101", person.getName());
        assertEquals(120, person.getHeartRate());
        assertEquals(35, person.getCalorie(), 0);
        assertEquals(55, person.getWeight(), 0);
        assertEquals(Person.State.START, person.getState());
        assertEquals(1, people().size());
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_today)).getText().toString());
        // The comma in the hub list is form-encoded as %2C.
        assertEquals("hubs=1%2C2", TestHost.bodies("api/tt/hub/moniter").get(0));
        assertTrue(TestHost.bodies("api/tt/hub/getData").contains("moniterId=m1"));

        // Finishing sends the removal with the same monitor id and hubs; the request does not
        // complete inside finish, so the test waits for it.
        TestHost.finish();
        TestHost.waitFor(() -> !TestHost.bodies("api/tt/hub/removeMoniter").isEmpty());
        assertEquals("moniterId=m1&hubs=1%2C2", TestHost.bodies("api/tt/hub/removeMoniter").get(0));
    }

    @Test
    public void status2StopsStatus3RemovesAndCode402RegistersAgain() {
        serve(record(101, 1, 120), record(102, 1, 130));
        TestHost.launch();
        TestHost.waitFor(() -> people().size() == 2);
        // Status 2 stops 101 but keeps its last heart rate of 120 instead of the 0 in the record;
        // status 3 removes 102; the new devices 103 and 104 are not added, whichever of the two
        // statuses they carry.
        serve(record(101, 2, 0), record(102, 3, 0), record(103, 2, 90), record(104, 3, 90));
        TestHost.waitFor(() -> person(102) == null);
        TestHost.waitFor(() -> person(101).getState() == Person.State.STOP);
        assertEquals(120, person(101).getHeartRate());
        assertNull(person(103));
        assertEquals(1, people().size());

        // A 402 reply to polling is expected to make the screen register again, which shows up as
        // a second monitor request.
        TestHost.answer("api/tt/hub/getData", 402, "null");
        TestHost.waitFor(() -> TestHost.bodies("api/tt/hub/moniter").size() > 1);
    }
}
