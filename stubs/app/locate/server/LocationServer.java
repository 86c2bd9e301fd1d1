package app.locate.server;

// Stand-in for the location engine's location server (a host: not rebuilt). A loopback HTTP server that takes the
// engine's request (deflated JSON: "wifis" [{mac, rssi}], "cells" [{mcc, mnc, lac, cid}]) and answers a deflated JSON
// location: the accuracy-weighted mean of the known access points and cells in places.tsv that the request names.
// Unknown places: 404. Point the engine at it with -Dlocate.server.url=<url()>.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LocationServer {
    private final HttpServer server;
    private final Map<String, double[]> places = new HashMap<>();

    private LocationServer(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (f.length == 5 && !line.startsWith("#")) {
                places.put(f[0] + ":" + f[1].toLowerCase(), new double[] {
                        Double.parseDouble(f[2]), Double.parseDouble(f[3]), Double.parseDouble(f[4])});
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts on a free loopback port with the given places file. */
    public static LocationServer start(Path data) throws IOException {
        LocationServer s = new LocationServer(data);
        s.server.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] answer;
        int code = 200;
        try (InputStream in = new InflaterInputStream(exchange.getRequestBody())) {
            JSONObject request = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            double[] sum = new double[3];
            JSONArray wifis = request.optJSONArray("wifis");
            for (int i = 0; wifis != null && i < wifis.length(); i++) {
                add(sum, places.get("wifi:" + wifis.getJSONObject(i).optString("mac").toLowerCase()));
            }
            JSONArray cells = request.optJSONArray("cells");
            for (int i = 0; cells != null && i < cells.length(); i++) {
                JSONObject c = cells.getJSONObject(i);
                add(sum, places.get("cell:" + c.optInt("mcc") + "-" + c.optInt("mnc") + "-" + c.optInt("lac") + "-" + c.optInt("cid")));
            }
            if (sum[2] == 0) {
                code = 404;
                answer = new byte[0];
            } else {
                JSONObject location = new JSONObject().put("latitude", sum[0] / sum[2]).put("longitude", sum[1] / sum[2])
                        .put("altitude", 0).put("accuracy", Math.round(1 / Math.sqrt(sum[2])));
                answer = deflate(location.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            code = 400;
            answer = new byte[0];
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
        if (answer.length > 0) {
            exchange.getResponseBody().write(answer);
        }
        exchange.close();
    }

    // weight 1/accuracy^2
    private static void add(double[] sum, double[] place) {
        if (place != null) {
            double w = 1 / (place[2] * place[2]);
            sum[0] += place[0] * w;
            sum[1] += place[1] * w;
            sum[2] += w;
        }
    }

    private static byte[] deflate(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(out)) {
            d.write(data);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        LocationServer s = start(Path.of(args.length > 0 ? args[0] : "stubs/app/locate/server/places.tsv"));
        System.out.println(s.url());
    }
}
