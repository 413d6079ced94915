// Replacement for the app's PHP server, which can't be had: the paths that ApiUrls names, on the
// JDK's HttpServer, with users, events and device details kept in memory. Tests and the start
// run it in-process on a free port; start() points the JVM's http.proxyHost/http.proxyPort at
// it, so the app's requests for reminders.example reach it and ApiUrls stays as written.
package shree.remindme.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemindMeServer {
    /** Every record is the form that created it, with its "id"; users keep "password" as sent. */
    public final List<Map<String, String>> users = new ArrayList<>();
    public final List<Map<String, String>> events = new ArrayList<>();
    /** The last device details that each user ("parant_id") uploaded. */
    public final Map<String, Map<String, String>> devices = new HashMap<>();
    /** Each request's path and form, in the order they came. */
    public final List<Map<String, String>> requests = new ArrayList<>();
    private HttpServer server;
    private int nextId = 1;

    public static RemindMeServer start() throws IOException {
        RemindMeServer replacement = new RemindMeServer();
        replacement.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        replacement.server.createContext("/", replacement::handle);
        replacement.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(replacement.server.getAddress().getPort()));
        return replacement;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parse(read(exchange.getRequestBody()));
        byte[] answer;
        synchronized (this) {
            Map<String, String> request = new HashMap<>(form);
            request.put("path", path);
            requests.add(request);
            try {
                JSONObject json = answer(path.substring(path.lastIndexOf('/') + 1), form);
                answer = json == null ? new byte[0] : json.toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer.length == 0 ? 404 : 200, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private JSONObject answer(String name, Map<String, String> form) throws JSONException {
        Map<String, String> user = find(users, "id", form.get("parant_id"));
        try {
            switch (name) {
                case "register.php":
                    if (find(users, "email", form.get("email")) != null) {
                        return fail("This email is already registered");
                    }
                    add(users, copy(form, "name", "email", "mobile", "password"));
                    return ok("msg", "Registered successfully. Please log in");
                case "login.php":
                    user = find(users, "email", form.get("email"));
                    if (user == null || !user.get("password").equals(form.get("password"))) {
                        return fail("Invalid email or password");
                    }
                    JSONObject details = new JSONObject(user);
                    details.remove("password");
                    return ok("msg", "Welcome " + user.get("name")).put("user", details);
                case "get_event_list.php":
                    JSONArray result = new JSONArray();
                    for (Map<String, String> event : events) {
                        if (event.get("parant_id").equals(form.get("parant_id"))) {
                            JSONObject row = new JSONObject(event);
                            row.remove("parant_id");
                            result.put(row.put("id", Integer.parseInt(event.get("id"))));
                        }
                    }
                    return result.length() == 0 ? fail("No events found") : ok("msg", "Events found").put("result", result);
                case "save_event.php":
                    if (user == null) {
                        return fail("Unknown user");
                    }
                    add(events, copy(form, "parant_id", "event_name", "event_type", "event_description", "event_date", "event_time"));
                    return ok("error_msg", "Event saved successfully");
                case "update_event.php":
                    Map<String, String> event = find(events, "id", form.get("id"));
                    if (event == null || !event.get("parant_id").equals(form.get("parant_id"))) {
                        return fail("Event not found");
                    }
                    event.putAll(copy(form, "event_name", "event_type", "event_description", "event_date", "event_time"));
                    return ok("error_msg", "Event updated successfully");
                case "delete_event.php":
                    if (!events.remove(find(events, "id", form.get("id")))) {
                        return fail("Event not found");
                    }
                    return ok("msg", "Event deleted successfully");
                case "update_user_info.php":
                    Map<String, String> other = find(users, "email", form.get("email"));
                    if (user == null || (other != null && other != user)) {
                        return fail(user == null ? "Unknown user" : "This email is already registered");
                    }
                    user.putAll(copy(form, "name", "email", "mobile"));
                    return ok("msg", "Profile updated successfully");
                case "update_password.php":
                    if (!form.containsKey("parant_id")) {
                        user = find(users, "email", form.get("email"));
                    }
                    if (user == null) {
                        return fail("No account found for this email");
                    }
                    user.putAll(copy(form, "password"));
                    return ok("msg", "Password updated successfully");
                case "gcm_ids.php":
                    if (user == null) {
                        return fail("Unknown user");
                    }
                    devices.put(form.get("parant_id"), copy(form, "fcm_token", "app_version", "device_type"));
                    return ok("msg", "Device details saved");
                default:
                    return null;
            }
        } catch (IllegalArgumentException e) {
            return fail(e.getMessage());
        }
    }

    /** The given fields of the form; a missing or blank one is refused. */
    private static Map<String, String> copy(Map<String, String> form, String... keys) {
        Map<String, String> record = new HashMap<>();
        for (String key : keys) {
            String value = form.get(key);
            if (value == null || value.trim().isEmpty()) {
                throw new IllegalArgumentException("Please send " + key);
            }
            record.put(key, value);
        }
        return record;
    }

    private void add(List<Map<String, String>> records, Map<String, String> record) {
        record.put("id", String.valueOf(nextId++));
        records.add(record);
    }

    private static Map<String, String> find(List<Map<String, String>> records, String key, String value) {
        for (Map<String, String> record : records) {
            if (value != null && value.equals(record.get(key))) {
                return record;
            }
        }
        return null;
    }

    private static JSONObject ok(String key, String message) throws JSONException {
        return new JSONObject().put("status", 1).put(key, message);
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("status", 0).put("error_msg", message);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> parse(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
