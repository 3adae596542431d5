package com.telridex.tjxtv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.telridex.tjxtv.activity.MainActivity;
import com.telridex.tjxtv.bean.Person;
import com.telridex.tjxtv.util.DataUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: starts MainActivity as Android does and ends it, feeds the hub's UDP port, and runs
 * one local server for the whole run in place of the backend (UrlUtils reads its address once),
 * answering each path with what a test set and recording the requests.
 */
public final class TestHost {
    private static final List<RecordedRequest> REQUESTS = new CopyOnWriteArrayList<>();
    private static final Map<String, MockResponse> ANSWERS = new ConcurrentHashMap<>();
    private static final MockWebServer SERVER = new MockWebServer();
    private static final List<ActivityController<MainActivity>> STARTED = new ArrayList<>();

    static {
        SERVER.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                REQUESTS.add(request);
                MockResponse answer = ANSWERS.get(request.getRequestUrl().encodedPath());
                return answer != null ? answer : new MockResponse().setResponseCode(404);
            }
        });
        try {
            SERVER.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("tjxtv.server", SERVER.url("/").toString());
    }

    /** Forgets earlier answers and requests; checkVersion answers "no newer version". */
    public static void reset() {
        ANSWERS.clear();
        REQUESTS.clear();
        answer("api/tt/app/checkVersion", "{\"lastVersionCode\":0}");
    }

    public static String url(String path) {
        return SERVER.url(path).toString();
    }

    public static void answer(String path, String content) {
        answer(path, 200, content);
    }

    public static void answer(String path, int code, String content) {
        answerRaw(path, new MockResponse().setBody(
                "{\"Code\":" + code + ",\"Message\":\"m\",\"Content\":" + content + "}"));
    }

    public static void answerRaw(String path, MockResponse response) {
        ANSWERS.put("/" + path, response);
    }

    public static List<String> bodies(String path) {
        List<String> found = new ArrayList<>();
        for (RecordedRequest request : REQUESTS) {
            if (request.getRequestUrl().encodedPath().equals("/" + path)) {
                found.add(request.getMethod().equals("GET") ? request.getRequestUrl().query()
                        : request.getBody().clone().readUtf8());
            }
        }
        return found;
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("tjxtv", Context.MODE_PRIVATE);
    }

    public static MainActivity launch() {
        return launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    public static MainActivity launch(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        STARTED.add(controller);
        return controller.get();
    }

    /** Ends every started MainActivity, which stops its threads and frees the UDP port. */
    public static void finish() {
        for (ActivityController<MainActivity> controller : STARTED) {
            controller.pause().stop().destroy();
        }
        STARTED.clear();
    }

    /** Data collection has started once startThread gave the pager its adapter. */
    public static boolean collecting(MainActivity activity) {
        return ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter() != null;
    }

    public static List<Person> people() {
        return DataUtils.getInstance().getData().getData();
    }

    /**
     * Runs the main looper, its clock keeping pace with real time (the app's System.currentTimeMillis),
     * until the condition holds, for at most 10 s.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends the datagram to the hub port until the condition holds (the port opens late). */
    public static void sendUntil(byte[] datagram, BooleanSupplier condition) throws Exception {
        try (DatagramSocket socket = new DatagramSocket()) {
            waitFor(() -> {
                if (condition.getAsBoolean()) {
                    return true;
                }
                try {
                    socket.send(new DatagramPacket(datagram, datagram.length, InetAddress.getLoopbackAddress(), 8899));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                sleep(100);
                return condition.getAsBoolean();
            });
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
