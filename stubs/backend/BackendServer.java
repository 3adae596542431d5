/*
 * Stand-in for the app's backend server (not part of the app): a small HTTP server on 127.0.0.1
 * that answers the app's api/tt calls in the envelope {Code, Message, Content}, from the JSON data
 * file given on the command line, read anew on each request. Files beside the data file (the
 * update's APK) are served by name.
 *
 * mvn -q compile exec:java -Dexec.mainClass=backend.BackendServer -Dexec.args="8080 stubs/backend/backend.json"
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class BackendServer {
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final Path mDataFile;
    /** moniterId to the hubs it watches and when it was registered */
    private final Map<String, List<String>> mMonitors = new ConcurrentHashMap<>();
    private final Map<String, String> mMonitorStart = new ConcurrentHashMap<>();
    private final AtomicInteger mNextId = new AtomicInteger(1);

    private BackendServer(Path dataFile) {
        mDataFile = dataFile;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        BackendServer backend = new BackendServer(Paths.get(args[1]).toAbsolutePath());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", backend::handle);
        server.start();
        System.out.println("backend stand-in on http://127.0.0.1:" + port + "/ with " + args[1]);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            JsonObject data = JsonParser.parseString(Files.readString(mDataFile)).getAsJsonObject();
            JsonElement content;
            switch (path) {
                case "/api/tt/app/checkVersion":
                    content = data.get("version");
                    break;
                case "/api/tt/user/getSigns":
                    content = users(data, Arrays.asList(params.getOrDefault("devices", "").split(",")));
                    break;
                case "/api/tt/hub/moniter":
                    String id = String.valueOf(mNextId.getAndIncrement());
                    mMonitors.put(id, Arrays.asList(params.getOrDefault("hubs", "").split(",")));
                    mMonitorStart.put(id, now());
                    content = new JsonObject();
                    content.getAsJsonObject().addProperty("moniterId", id);
                    break;
                case "/api/tt/hub/getData":
                    List<String> hubs = mMonitors.get(params.get("moniterId"));
                    if (hubs == null) {
                        send(exchange, 402, "监控不存在", null);
                        return;
                    }
                    content = new JsonObject();
                    content.getAsJsonObject().add("data", records(data, hubs, mMonitorStart.get(params.get("moniterId"))));
                    break;
                case "/api/tt/hub/removeMoniter":
                    mMonitors.remove(params.get("moniterId"));
                    content = null;
                    break;
                default:
                    sendFile(exchange, mDataFile.resolveSibling(Paths.get(path).getFileName().toString()));
                    return;
            }
            send(exchange, 200, "成功", content);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, String.valueOf(e), null);
        }
    }

    /** The profiles of the given device numbers that the file knows. */
    private static JsonArray users(JsonObject data, List<String> devices) {
        JsonArray found = new JsonArray();
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (devices.contains(user.getAsJsonObject().get("deviceId").getAsString())) {
                found.add(user);
            }
        }
        return found;
    }

    /** One record per device of the watched hubs: {id, startTime, userInfo, realTime, recordCount}. */
    private static JsonArray records(JsonObject data, List<String> hubs, String startTime) {
        JsonArray records = new JsonArray();
        for (String hub : hubs) {
            JsonArray devices = data.getAsJsonObject("hubs").getAsJsonArray(hub.trim());
            for (JsonElement element : devices == null ? new JsonArray() : devices) {
                JsonObject device = element.getAsJsonObject();
                JsonObject realTime = new JsonObject();
                realTime.add("status", device.get("status"));
                realTime.add("heartRate", device.get("heartRate"));
                realTime.addProperty("lastTime", now());
                JsonObject recordCount = new JsonObject();
                recordCount.add("calore", device.get("calore"));
                JsonObject record = new JsonObject();
                record.add("id", device.get("id"));
                record.addProperty("startTime", startTime);
                JsonArray user = users(data, List.of(device.get("id").getAsString()));
                record.add("userInfo", user.size() > 0 ? user.get(0) : new JsonObject());
                record.add("realTime", realTime);
                record.add("recordCount", recordCount);
                records.add(record);
            }
        }
        return records;
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private static synchronized String now() {
        return TIME.format(new Date());
    }

    private static void send(HttpExchange exchange, int code, String message, JsonElement content) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("Code", code);
        body.addProperty("Message", message);
        body.add("Content", content);
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        write(exchange, 200, bytes);
    }

    private static void sendFile(HttpExchange exchange, Path file) throws IOException {
        if (Files.isRegularFile(file)) {
            write(exchange, 200, Files.readAllBytes(file));
        } else {
            write(exchange, 404, new byte[0]);
        }
    }

    private static void write(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
