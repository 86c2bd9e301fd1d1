/*
 * Stand-in for the video API server (/api.php/v1.*), which can't be had: a small HTTP server on loopback (JDK
 * HttpServer) that answers the calls the app's screens make from a JSON data file (stubs/server/vodapi/vod-api.json),
 * filtering and paging by the request's parameters, in the {code, msg, data} envelope of cn.mahua.vod.bean.BaseResult.
 * Run alone: java -cp <classpath> server.vodapi.VodApiServer [port] [data file]
 */
package server.vodapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class VodApiServer {
    public static final String DEFAULT_DATA = "stubs/server/vodapi/vod-api.json";

    private final JsonObject data;
    private final HttpServer server;

    public VodApiServer(int port, File dataFile) throws IOException {
        try (Reader r = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL the app's client takes (the setting vod.api.url). */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static void main(String[] args) throws IOException {
        VodApiServer s = new VodApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090,
                new File(args.length > 1 ? args[1] : DEFAULT_DATA));
        s.start();
        System.out.println("video API stand-in: " + s.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod())) {
            q.putAll(query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        JsonElement result;
        try {
            result = answer(ex.getRequestURI().getPath(), q);
        } catch (NumberFormatException e) {
            send(ex, 400, envelope(400, "bad parameter: " + e.getMessage(), null));
            return;
        }
        if (result == null) {
            send(ex, 404, envelope(404, "not found: " + ex.getRequestURI().getPath(), null));
        } else {
            send(ex, 200, envelope(1, "ok", result));
        }
    }

    /** The data of the answer to one call, null when the path or the item is unknown. */
    JsonElement answer(String path, Map<String, String> q) {
        switch (path) {
            case "/api.php/v1.main/startup":
                return data.get("startup");
            case "/api.php/v1.user/appConfig":
                return data.get("app_config");
            case "/api.php/v1.vod/types":
                return page(list("types"), q);
            case "/api.php/v1.vod/type":
                return find("types", "type_id", q.get("type_id"));
            case "/api.php/v1.vod":
                return page(vods(q), q);
            case "/api.php/v1.vod/detail": {
                JsonObject vod = find("vods", "vod_id", q.get("vod_id"));
                return vod == null ? null : withEpisodes(withType(vod));
            }
            case "/api.php/v1.main/category":
                return page(sections(!"false".equals(q.get("need_vod")), 6, "vod_time"), q);
            case "/api.php/v1.vod/vodPhbAll":
                return page(sections(true, 10, "vod_hits"), q);
            case "/api.php/v1.vod/vodphb": {
                Map<String, String> f = new HashMap<>(q);
                f.put("by", q.getOrDefault("order_by", "hits"));
                return page(vods(f), q);
            }
            case "/api.php/v1.topic/topicList":
                return page(list("topics"), q);
            case "/api.php/v1.topic/topicDetail": {
                JsonObject topic = find("topics", "topic_id", q.get("topic_id"));
                if (topic == null) return null;
                JsonObject detail = topic.deepCopy();
                JsonArray vods = new JsonArray();
                for (JsonElement id : topic.getAsJsonArray("vod_ids")) {
                    JsonObject v = find("vods", "vod_id", id.getAsString());
                    if (v != null) vods.add(withType(v));
                }
                detail.add("vod_list", vods);
                return detail;
            }
            case "/api.php/v1.youxi/index":
                return page(list("games"), q);
            case "/api.php/v1.zhibo":
                return page(list("lives"), q);
            case "/api.php/v1.user/task":
                return page(list("tasks"), q);
            default:
                return null;
        }
    }

    /** Videos filtered by type, class, area, lang, year, level, actor and wd, sorted by "by"/"request_type". */
    private List<JsonObject> vods(Map<String, String> q) {
        List<Predicate<JsonObject>> filters = new ArrayList<>();
        int type = Integer.parseInt(q.getOrDefault("type", "0"));
        if (type > 0) filters.add(v -> v.get("type_id").getAsInt() == type);
        for (String key : new String[]{"class", "area", "lang", "actor"}) {
            String want = q.get(key);
            if (want != null && !want.isEmpty()) filters.add(v -> contains(str(v, "vod_" + key), want));
        }
        String year = q.get("year");
        if (year != null && !year.isEmpty()) filters.add(v -> year.equals(str(v, "vod_year")));
        String level = q.get("level");
        if (level != null) filters.add(v -> v.has("vod_level") && v.get("vod_level").getAsInt() == Integer.parseInt(level));
        String wd = q.get("wd");
        if (wd != null && !wd.isEmpty()) filters.add(v -> str(v, "vod_name").contains(wd));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : list("vods")) {
            if (filters.stream().allMatch(f -> f.test(v))) out.add(withType(v));
        }
        String by = q.getOrDefault("by", q.get("request_type"));
        if (by != null && !by.isEmpty()) {
            String key = by.startsWith("vod_") ? by : "vod_" + by;
            if (out.stream().allMatch(v -> v.has(key))) {
                out.sort(Comparator.comparingDouble((JsonObject v) -> v.get(key).getAsDouble()).reversed());
            }
        }
        return out;
    }

    /** One section per type: its first videos by the given key. */
    private List<JsonObject> sections(boolean withVods, int size, String by) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : list("types")) {
            JsonObject s = new JsonObject();
            s.add("type_id", t.get("type_id"));
            s.add("title", t.get("type_name"));
            if (withVods) {
                Map<String, String> f = new HashMap<>();
                f.put("type", t.get("type_id").getAsString());
                f.put("by", by);
                JsonArray vods = new JsonArray();
                vods(f).stream().limit(size).forEach(vods::add);
                s.add("vod_list", vods);
            }
            out.add(s);
        }
        return out;
    }

    /** {list, page, limit, total}: page (from 1) and limit (default 20) of the request. */
    private static JsonObject page(List<JsonObject> all, Map<String, String> q) {
        int page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
        int limit = Integer.parseInt(q.getOrDefault("limit", "20"));
        if (limit <= 0) limit = 20;
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(all.size(), page * limit); i++) list.add(all.get(i));
        JsonObject p = new JsonObject();
        p.add("list", list);
        p.addProperty("page", page);
        p.addProperty("limit", limit);
        p.addProperty("total", all.size());
        return p;
    }

    /** A video with its type object, as the app reads it. */
    /** The play list of a video: vod_episodes episodes, each a media URL on this server. */
    private JsonObject withEpisodes(JsonObject vod) {
        JsonArray list = new JsonArray();
        int n = vod.has("vod_episodes") ? vod.get("vod_episodes").getAsInt() : 0;
        for (int i = 1; i <= n; i++) {
            JsonObject url = new JsonObject();
            url.addProperty("name", "Episode " + i);
            url.addProperty("url", baseUrl() + "media/" + vod.get("vod_id").getAsString() + "/" + i + ".mp4");
            list.add(url);
        }
        vod.add("vod_play_list", list);
        return vod;
    }

    private JsonObject withType(JsonObject vod) {
        JsonObject v = vod.deepCopy();
        JsonObject type = find("types", "type_id", vod.get("type_id").getAsString());
        if (type != null) v.add("type", type);
        return v;
    }

    private List<JsonObject> list(String name) {
        List<JsonObject> out = new ArrayList<>();
        if (data.has(name)) data.getAsJsonArray(name).forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    private JsonObject find(String name, String idKey, String id) {
        if (id == null) return null;
        for (JsonObject o : list(name)) {
            if (o.get(idKey).getAsString().equals(id)) return o;
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    /** Whether a comma separated field holds the wanted value. */
    private static boolean contains(String field, String want) {
        for (String part : field.split(",")) {
            if (part.trim().equals(want)) return true;
        }
        return false;
    }

    private static JsonObject envelope(int code, String msg, JsonElement payload) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (payload != null) o.add("data", payload);
        return o;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
