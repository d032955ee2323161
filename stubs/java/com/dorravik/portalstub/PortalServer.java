/*
 * Stand-in for the operator's portal, EPG and update servers, which can't be had here. It answers
 * only what the app asks, computing each answer from the data files in stubs/portal (read on every
 * request, paths relative to the project's base dir): categories, channels (one entry per category
 * membership), a channel's daily schedule stamped with the asked date, the soccer matches of a
 * date, the update info, the APK download (the build's own target/resources.ap_, which carries the
 * app's manifest) and a placeholder PNG for every icon path. It binds a loopback address
 * (127.0.0.1 by default) on the two ports the app asks, 80 (Constants.API_ROOT()) and 8080
 * (EpgTask), and serves the same on both.
 */
package com.dorravik.portalstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;

public class PortalServer {
    private static final String ZERO_UUID = "00000000-0000-0000-0000-000000000000";
    private final File dir = new File("stubs/portal");
    private final List<HttpServer> servers = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        start("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 80, args.length > 1 ? Integer.parseInt(args[1]) : 8080);
    }

    /** host is a loopback address: 127.0.0.1, or another one so that two runs don't meet. */
    public static PortalServer start(String host, int livePort, int epgPort) throws IOException {
        PortalServer portal = new PortalServer();
        portal.bind(host, livePort);
        if (epgPort != livePort) portal.bind(host, epgPort);
        return portal;
    }

    private void bind(String host, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        servers.add(server);
    }

    public void stop() {
        for (HttpServer server : servers) server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String[] p = path.split("/");
        byte[] body = null;
        String type = "application/json; charset=utf-8";
        try {
            JsonElement answer = null;
            if (path.equals("/cache/live/category")) {
                answer = read("categories.json");
            } else if (path.equals("/cache/live/channel")) {
                answer = channels();
            } else if (p.length == 6 && p[1].equals("cache") && p[3].equals("epg")) {
                answer = epg(p[4], LocalDate.parse(p[5]));
            } else if (p.length == 4 && p[1].equals("cache") && p[2].equals("soccer")) {
                answer = soccer(LocalDate.parse(p[3]));
            } else if (path.equals("/app/detail/get")) {
                answer = apkInfo(ex.getRequestURI().getQuery(), ex.getRequestHeaders().getFirst("Host"));
            } else if (path.startsWith("/app/download/")) {
                JsonObject app = read("app.json").getAsJsonObject();
                if (path.equals("/app/download/" + app.get("package").getAsString() + ".apk")) {
                    body = Files.readAllBytes(new File(app.get("apk_file").getAsString()).toPath());
                    type = "application/vnd.android.package-archive";
                }
            } else if (path.startsWith("/icons/")) {
                body = Files.readAllBytes(new File(dir, "icon.png").toPath());
                type = "image/png";
            }
            if (answer != null) body = answer.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(400, -1);
            ex.close();
            return;
        }
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    private JsonElement read(String name) throws IOException {
        try (Reader in = new InputStreamReader(Files.newInputStream(new File(dir, name).toPath()), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in);
        }
    }

    private JsonObject channel(String id) throws IOException {
        for (JsonElement e : read("channels.json").getAsJsonArray()) {
            if (e.getAsJsonObject().get("channel_id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** "中文[English]" gives "中文", as the app's StringUtils.getChineseName does. */
    private static String chineseName(JsonObject channel) {
        String title = channel.get("title").getAsString();
        return title.indexOf('[') >= 0 ? title.substring(0, title.indexOf('[')) : title;
    }

    private static String icon(String channelId) {
        return "/icons/" + channelId + ".png";
    }

    private JsonArray channels() throws IOException {
        JsonArray out = new JsonArray();
        for (JsonElement e : read("channels.json").getAsJsonArray()) {
            for (JsonElement category : e.getAsJsonObject().getAsJsonArray("categories")) {
                JsonObject entry = e.getAsJsonObject().deepCopy();
                entry.remove("categories");
                entry.add("category_id", category);
                entry.addProperty("photo_uri", icon(entry.get("channel_id").getAsString()));
                out.add(entry);
            }
        }
        return out;
    }

    /**
     * The channel's daily schedule on the asked date, in this machine's time zone (raw offset, as
     * EpgTask reads it). A programme has a catch-up media code once it has ended on a channel that
     * records (live_tvod 1 or 3).
     */
    private JsonArray epg(String channelId, LocalDate date) throws IOException {
        JsonObject channel = channel(channelId);
        JsonElement day = read("schedule.json").getAsJsonObject().get(channelId);
        if (channel == null || day == null) return null;
        boolean records = (channel.get("live_tvod").getAsInt() & 1) == 1;
        String lastUpdate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(new File(dir, "schedule.json").lastModified()));
        JsonArray out = new JsonArray();
        for (JsonElement e : day.getAsJsonArray()) {
            JsonObject programme = e.getAsJsonObject();
            String start = programme.get("start").getAsString();
            String end = programme.get("end").getAsString();
            String[] hms = end.split(":");
            LocalDateTime endsAt = date.atStartOfDay().plusSeconds(Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]));
            JsonObject epg = new JsonObject();
            epg.addProperty("date", date.toString());
            epg.addProperty("channel_id", channelId);
            epg.addProperty("channel_number", channel.get("channel_number").getAsString());
            epg.addProperty("channel_title", chineseName(channel));
            epg.add("epg_title", programme.get("title"));
            epg.add("epg_subtitle", programme.get("subtitle"));
            epg.add("epg_description", programme.get("description"));
            epg.addProperty("start_time", start);
            epg.addProperty("end_time", end);
            epg.addProperty("timezone", String.valueOf(TimeZone.getDefault().getRawOffset() / 1000));
            epg.addProperty("media_code", records && endsAt.isBefore(LocalDateTime.now())
                    ? UUID.nameUUIDFromBytes((channelId + date + start).getBytes(StandardCharsets.UTF_8)).toString() : ZERO_UUID);
            epg.addProperty("last_update", lastUpdate);
            out.add(epg);
        }
        return out;
    }

    /** The matches played on the asked date's weekday (1 Monday .. 7 Sunday; no list: daily). */
    private JsonArray soccer(LocalDate date) throws IOException {
        JsonArray out = new JsonArray();
        for (JsonElement e : read("soccer.json").getAsJsonArray()) {
            JsonObject match = e.getAsJsonObject().deepCopy();
            JsonElement weekdays = match.remove("weekdays");
            if (weekdays != null && !weekdays.getAsJsonArray().contains(new JsonPrimitive(date.getDayOfWeek().getValue()))) continue;
            JsonObject channel = channel(match.get("channel_id").getAsString());
            match.addProperty("channel_no", channel.get("channel_number").getAsString());
            match.addProperty("channel_title", chineseName(channel));
            match.addProperty("channel_icon", icon(match.get("channel_id").getAsString()));
            match.addProperty("date", date.toString());
            out.add(match);
        }
        return out;
    }

    /** The update info of the asked package; apk_path points back at the host that was asked. */
    private JsonObject apkInfo(String query, String host) throws IOException {
        JsonObject app = read("app.json").getAsJsonObject();
        String pkg = app.get("package").getAsString();
        JsonObject out = new JsonObject();
        if (!("package=" + pkg).equals(query)) {
            out.addProperty("error_code", -1);
            return out;
        }
        out.add("versioncode", app.get("versioncode"));
        out.addProperty("apk_path", "http://" + host + "/app/download/" + pkg + ".apk");
        return out;
    }
}
