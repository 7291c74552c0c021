// Stand-in for the school server (PHP, not in this repo): a small HTTP server on 127.0.0.1:8089 that serves the
// endpoints the app posts to (form-encoded) from the clients and users in stubs/school.json, keeps what it is
// sent, serves the files in stubs/www (the web-app page, images) and prints one line per request.
package school;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class SchoolServer {
    public static final int PORT = 8089;
    /** The push tokens sent to appregistermytoken.php. */
    public final List<String> registeredTokens = new ArrayList<>();
    /** The forms (json, count) sent to importofflinedata.php. */
    public final List<Map<String, String>> imports = new ArrayList<>();
    private final JSONObject data;
    private final HttpServer http;

    public SchoolServer() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/school.json")), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        post("/getclientdetails.php", form -> matching("clients", "clientCode", form.get("clientCode")));
        post("/getuserdetails.php", form -> matching("users", "userId", form.get("userId")));
        post("/appregistermytoken.php", form -> {
            if (isEmpty(form.get("registerId"))) return "Failed";
            registeredTokens.add(form.get("registerId"));
            return "Success";
        });
        post("/importofflinedata.php", form -> {
            if (isEmpty(form.get("json")) || isEmpty(form.get("count"))) return "Failed";
            imports.add(form);
            return "Successfully Added";
        });
        http.createContext("/", ex -> {
            Path file = Paths.get("stubs/www", ex.getRequestURI().getPath()).normalize();
            boolean found = file.startsWith("stubs/www") && Files.isRegularFile(file);
            reply(ex, found ? 200 : 404, found ? Files.readAllBytes(file) : new byte[0]);
        });
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private void post(String path, Function<Map<String, String>, String> answer) {
        http.createContext(path, ex -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
            reply(ex, 200, answer.apply(form).getBytes(StandardCharsets.UTF_8));
        });
    }

    private void reply(HttpExchange ex, int status, byte[] body) throws IOException {
        System.out.println("school server: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private String matching(String table, String key, String value) {
        JSONArray rows = data.optJSONArray(table), found = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            if (rows.optJSONObject(i).optString(key).equals(value)) found.put(rows.optJSONObject(i));
        }
        return found.toString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
