// Replacement for the app's PHP server, which can't be had: the paths that ApiUrls names, on the
// JDK's HttpsServer, with users, events and device details kept in memory. Tests and the start
// run it in-process on a free port, with a certificate for reminders.example that the JDK's
// keytool makes and only this JVM trusts. start() points the JVM's https.proxyHost/https.proxyPort
// at a small CONNECT tunnel to it, so the app's requests for reminders.example reach it and
// ApiUrls stays as written.
package shree.remindme.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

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
    private static SSLContext tls;
    private HttpsServer server;
    private ServerSocket proxy;
    private int nextId = 1;

    public static RemindMeServer start() throws IOException {
        RemindMeServer replacement = new RemindMeServer();
        replacement.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        replacement.server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        replacement.server.createContext("/", replacement::handle);
        replacement.server.start();
        replacement.proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(replacement::accept);
        accept.setDaemon(true);
        accept.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(replacement.proxy.getLocalPort()));
        return replacement;
    }

    public void stop() {
        server.stop(0);
        try {
            proxy.close();
        } catch (IOException ignored) {
        }
    }

    /** A key pair and certificate for reminders.example, made once by keytool. */
    private static synchronized SSLContext tls() throws IOException {
        if (tls == null) {
            File store = File.createTempFile("remindme", ".p12");
            store.delete();
            store.deleteOnExit();
            char[] password = "remindme".toCharArray();
            try {
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                        "-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12",
                        "-storepass", new String(password), "-keyalg", "RSA", "-validity", "2",
                        "-dname", "CN=reminders.example", "-ext", "SAN=dns:reminders.example")
                        .redirectErrorStream(true).start();
                read(keytool.getInputStream());
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed");
                }
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(store)) {
                    keys.load(in, password);
                }
                KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagers.init(keys, password);
                TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagers.init(keys);
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
                tls = context;
            } catch (GeneralSecurityException | InterruptedException e) {
                throw new IOException(e);
            }
        }
        return tls;
    }

    /** The proxy's side: each CONNECT request becomes a tunnel to the server. */
    private void accept() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                InputStream in = client.getInputStream();
                for (int c, last = 0; (c = in.read()) >= 0 && !(c == '\n' && last == '\n'); ) {
                    last = c == '\r' ? last : c;
                }
                Socket target = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort());
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                pipe(in, target);
                pipe(target.getInputStream(), client);
            } catch (IOException ignored) {
                // the proxy was closed, or one connection failed
            }
        }
    }

    /** Copies in to the socket's output until either side closes, then closes the socket. */
    private static void pipe(InputStream in, Socket out) {
        Thread copy = new Thread(() -> {
            try (Socket socket = out) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    socket.getOutputStream().write(buffer, 0, n);
                }
            } catch (IOException ignored) {
                // the other side closed the tunnel
            }
        });
        copy.setDaemon(true);
        copy.start();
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
