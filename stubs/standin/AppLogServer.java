package standin;

// Stand-in for the analytics SDK's server (register, activation, settings, AB config): a loopback HTTP server.
// It answers from the section of stubs/data/applog.json named by the request's last path segment; the register
// section's id fields get ids worked out from the request body (same body, same ids).

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AppLogServer {
    private final HttpServer server;

    private AppLogServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on a free loopback port and points the setting applog.server at it. */
    public static AppLogServer start() throws IOException {
        String dataFile = System.getProperty("applog.data", "stubs/data/applog.json");
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            byte[] out;
            int code = 200;
            try (InputStream in = exchange.getRequestBody()) {
                byte[] body = in.readAllBytes();
                JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
                String[] parts = exchange.getRequestURI().getPath().split("/");
                String section = parts.length == 0 ? "" : parts[parts.length - 1];
                JSONObject answer = data.optJSONObject(section);
                if (answer == null) {
                    code = 404;
                    answer = new JSONObject().put("message", "unknown: " + section);
                } else {
                    answer = new JSONObject(answer.toString());
                    JSONArray idFields = answer.optJSONArray("id_fields");
                    answer.remove("id_fields");
                    if (idFields != null) {
                        byte[] digest = MessageDigest.getInstance("SHA-256").digest(body);
                        String hex = new BigInteger(1, digest).toString(10);
                        for (int i = 0; i < idFields.length(); i++) {
                            // 16 digits per id, from the digest of what the client sent
                            answer.put(idFields.getString(i), "1" + hex.substring(i * 16, i * 16 + 15));
                        }
                    }
                }
                out = answer.toString().getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                code = 500;
                out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(code, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        http.start();
        AppLogServer s = new AppLogServer(http);
        System.setProperty("applog.server", s.url());
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
