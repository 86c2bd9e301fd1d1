package standin;

// Stand-in for the ad network's servers (net-config, SDK-settings, event-log and stats endpoints): a loopback HTTP server.
// It answers from the sections of stubs/data/adnet.json: the section named by the request's first path
// segment ("netconfig" when the path is "/"), plus the request's own query and the server time.

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;

public final class AdNetworkServer {
    private final HttpServer server;

    private AdNetworkServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on a free loopback port and points the setting adsdk.server at it. */
    public static AdNetworkServer start() throws IOException {
        String dataFile = System.getProperty("adnet.data", "stubs/data/adnet.json");
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            byte[] out;
            int code = 200;
            try (InputStream body = exchange.getRequestBody()) {
                JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
                String path = exchange.getRequestURI().getPath();
                String section = path.length() <= 1 ? "netconfig" : path.substring(1).split("/")[0];
                JSONObject answer = data.optJSONObject(section);
                if (answer == null) {
                    code = 404;
                    answer = new JSONObject().put("message", "unknown: " + section);
                } else {
                    answer = new JSONObject(answer.toString());
                }
                JSONObject query = new JSONObject();
                String raw = exchange.getRequestURI().getRawQuery();
                if (raw != null) {
                    for (String pair : raw.split("&")) {
                        String[] kv = pair.split("=", 2);
                        query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                    }
                }
                answer.put("query", query);
                answer.put("method", exchange.getRequestMethod());
                answer.put("request_body_length", body.readAllBytes().length);
                answer.put("server_time", System.currentTimeMillis() / 1000);
                out = answer.toString().getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                code = 500;
                out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(code, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        http.start();
        System.setProperty("adsdk.server", "http://127.0.0.1:" + http.getAddress().getPort());
        return new AdNetworkServer(http);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
