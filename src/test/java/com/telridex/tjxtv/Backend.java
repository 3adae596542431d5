package com.telridex.tjxtv;

import android.os.Looper;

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
 * Test helper: one local server for the whole run stands in for the backend (UrlUtils reads its
 * address once), answering each path with the body a test set, and recording the requests.
 */
public final class Backend {
    public static final List<RecordedRequest> REQUESTS = new CopyOnWriteArrayList<>();
    private static final Map<String, MockResponse> ANSWERS = new ConcurrentHashMap<>();
    private static final MockWebServer SERVER = new MockWebServer();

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

    public static void answer(String path, String content) {
        answer(path, 200, content);
    }

    public static void answer(String path, int code, String content) {
        ANSWERS.put("/" + path, new MockResponse().setBody(
                "{\"Code\":" + code + ",\"Message\":\"m\",\"Content\":" + content + "}"));
    }

    public static void answerRaw(String path, MockResponse response) {
        ANSWERS.put("/" + path, response);
    }

    public static List<RecordedRequest> requests(String path) {
        List<RecordedRequest> found = new CopyOnWriteArrayList<>();
        for (RecordedRequest request : REQUESTS) {
            if (request.getRequestUrl().encodedPath().equals("/" + path)) {
                found.add(request);
            }
        }
        return found;
    }

    /** Runs the main looper until the condition holds, for at most 10 s of real time. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
