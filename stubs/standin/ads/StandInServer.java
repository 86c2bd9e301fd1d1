// Stand-in servers of the ads (base): a small loopback HTTP server answering JSON computed from the request's query
// and a data file in stubs/data/ads/.
package standin.ads;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

abstract class StandInServer {
    private final String dataFile;
    private HttpServer server;

    StandInServer(String dataFile) {
        this.dataFile = dataFile;
    }

    /** Starts on a free loopback port; returns the base URL. */
    String start(String path) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(path, this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    abstract JSONObject answer(Map<String, String> query, JSONObject data) throws Exception;

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
            body = answer(query(exchange.getRequestURI().getRawQuery()), data).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            body = ("{\"code\":500,\"message\":\"" + e.getClass().getSimpleName() + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    static JSONObject error(int code, String message) throws Exception {
        return new JSONObject().put("code", code).put("message", message).put("msg", message);
    }

    static boolean setting(String property, String env) {
        return Boolean.parseBoolean(System.getProperty(property, System.getenv(env)));
    }
}
