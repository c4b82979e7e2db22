// Stub server (stubs/server): a small working replacement for the app's own servers, which cannot
// be had here: the mobile API ({host}api/{version}/...), the counter and counter-slave services,
// the vbets service, the ad config JSON, the survey service and the images they name. Every answer
// is computed from the data files in stubs/server/data and the request; state (counters, accounts,
// predictions, measure points, feedback) lives in memory. Start: StubServer.start(port) or main.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import static stubserver.Season.str;

public final class StubServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static HttpServer server;
    private static ExecutorService executor;
    private static FileLock portLock;

    final JsonObject app;
    final Season season;
    final Counters counters = new Counters();
    final Posts posts;
    final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    final Map<String, Map<String, String>> predictions = new LinkedHashMap<>();
    final List<Map<String, String>> measurePoints = new ArrayList<>();
    final List<JsonElement> feedback = new ArrayList<>();

    StubServer(Path dataDir) throws IOException {
        long anchor = Season.now() / 60 * 60;
        app = read(dataDir.resolve("app.json"));
        season = new Season(read(dataDir.resolve("season.json")), anchor);
        posts = new Posts(read(dataDir.resolve("posts.json")), season, counters);
    }

    private static JsonObject read(Path file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * Starts the server on the port (0 picks a free one) and returns the port it listens on. A fixed
     * port is held through a lock file until stop(), so test runs on one machine take turns on it.
     */
    public static synchronized int start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        halt();
        if (port != 0 && portLock == null) {
            portLock = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "stubserver-" + port + ".lock"),
                    StandardOpenOption.CREATE, StandardOpenOption.WRITE).lock();
        }
        StubServer stub = new StubServer(Paths.get(System.getProperty("stubserver.data", "stubs/server/data")));
        for (int tries = 1; server == null; tries++) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (java.net.BindException e) {
                // a server just stopped may hold the address for a moment
                if (tries == 50) {
                    throw e;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException interrupted) {
                    throw e;
                }
            }
        }
        server.createContext("/", stub::handle);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.start();
        return server.getAddress().getPort();
    }

    /** Stops answering but keeps the port's turn (a server-down test), until start or stop. */
    public static synchronized void halt() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public static synchronized void stop() {
        halt();
        if (portLock != null) {
            try {
                portLock.channel().close();
            } catch (IOException ignored) {
                // the lock goes with the channel either way
            }
            portLock = null;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Stub server listening on http://127.0.0.1:" + port + "/");
    }

    /** A reply: HTTP code, content type and body. */
    private static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Reply json(int code, Object body) {
            return new Reply(code, "application/json; charset=utf-8",
                    (body instanceof String ? (String) body : GSON.toJson((JsonElement) body)).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The {"status","message","data"} envelope that CachingJsonFetcher.fetch unwraps. */
    static JsonObject envelope(JsonElement data, String error) {
        JsonObject e = new JsonObject();
        e.addProperty("status", error == null ? "success" : "error");
        e.addProperty("message", error == null ? "ok" : error);
        e.add("data", data == null ? JsonNull.INSTANCE : data);
        return e;
    }

    static Map<String, List<String>> parseQuery(String query) {
        Map<String, List<String>> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) return params;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.computeIfAbsent(decode(kv[0]), k -> new ArrayList<>()).add(kv.length > 1 ? decode(kv[1]) : "");
        }
        return params;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort()) + "/";
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            List<String> path = new ArrayList<>(Arrays.asList(ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/+")));
            Map<String, List<String>> q = parseQuery(ex.getRequestURI().getRawQuery());
            if (ex.getRequestMethod().equals("POST") && body.contains("=") && !body.trim().startsWith("{"))
                q.putAll(parseQuery(body));
            reply = route(path, q, ex.getRequestMethod(), body);
            if (reply.type.startsWith("application/json") || reply.type.startsWith("text/html"))
                reply = new Reply(reply.code, reply.type, new String(reply.body, StandardCharsets.UTF_8).replace("{base}", base).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            reply = Reply.json(400, envelope(null, "bad request: " + e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static String p(Map<String, List<String>> q, String name) {
        List<String> v = q.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    private static String at(List<String> path, int i) {
        return i < path.size() ? path.get(i) : "";
    }

    private Reply route(List<String> path, Map<String, List<String>> q, String method, String body) throws IOException {
        switch (at(path, 0)) {
            case "api":
                JsonElement data = api(path.subList(Math.min(2, path.size()), path.size()), q);
                return data == null ? Reply.json(404, envelope(null, "not found: " + String.join("/", path)))
                        : data.isJsonPrimitive() ? Reply.json(200, envelope(null, data.getAsString()))
                        : Reply.json(200, envelope(data, null));
            case "feedback_metadata":
                if (!method.equals("POST")) break;
                feedback.add(JsonParser.parseString(body.isEmpty() ? "{}" : body));
                JsonObject n = new JsonObject();
                n.addProperty("received", feedback.size());
                return Reply.json(200, envelope(n, null));
            case "logins":
            case "shares":
            case "reads":
            case "reactions":
            case "vbet":
                return counter(at(path, 0), q);
            case "get":
                return slave(q);
            case "vbets":
                return vbets(path, q, method);
            case "global_js":
                return adConfig(at(path, path.size() - 1));
            case "survey":
                return survey(at(path, 1), q, method);
            case "nugg":
                // nugg.ad is an ad service: its stand-in answers every request with no targeting.
                return Reply.json(200, "{}");
            case "match_real_time":
                SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                utc.setTimeZone(TimeZone.getTimeZone("UTC"));
                JsonObject t = new JsonObject();
                t.addProperty("current_utc_time", utc.format(new Date()));
                return Reply.json(200, t);
            case "img":
                return new Reply(200, "image/png", png(String.join("/", path)));
            case "articles":
            case "videos":
                return page(at(path, 0), at(path, 1));
        }
        return Reply.json(404, envelope(null, "not found: " + String.join("/", path)));
    }

    /** The mobile API under api/{version}/; null when nothing answers the path. */
    private JsonElement api(List<String> path, Map<String, List<String>> q) {
        String base = "{base}";
        switch (at(path, 0)) {
            case "leagues":
                return season.leaguesAndCups(base);
            case "feed":
                int page = p(q, "next_page") == null ? 1 : Integer.parseInt(p(q, "next_page"));
                Long older = p(q, "last_tweet_date_time") == null ? null : Long.valueOf(p(q, "last_tweet_date_time"));
                Long newer = p(q, "first_tweet_date_time") == null ? null : Long.valueOf(p(q, "first_tweet_date_time"));
                if (path.size() == 4) return posts.feed(at(path, 2), at(path, 3), "", page, older, newer);
                if (path.size() == 6 && at(path, 2).equals("category")) return posts.feed("category", at(path, 5), at(path, 3), page, older, newer);
                return null;
            case "categories":
                JsonArray cats = new JsonArray();
                for (JsonElement c : app.getAsJsonArray("categories"))
                    if (!c.getAsJsonObject().has("leagues") || Posts.strings(c.getAsJsonObject().get("leagues")).contains(at(path, 3)))
                        cats.add(c);
                JsonObject categories = new JsonObject();
                categories.add("categories", cats);
                return categories;
            case "teams":
                if (!season.teams.containsKey(at(path, 1))) return null;
                return at(path, 2).equals("close_matches") ? season.closeMatches(at(path, 1), base)
                        : at(path, 2).equals("matches") ? season.teamMatches(at(path, 1), base) : null;
            case "matches":
                if (path.size() == 2) return season.matchesByDay(p(q, "league_id"), base);
                JsonObject m = season.match(at(path, 2));
                return m == null || !at(path, 3).equals("stream") ? null : season.stream(m, base, posts.matchPosts(m));
            case "upcoming_matches":
                return season.upcoming(new HashSet<>(Season.list(p(q, "league_ids"))),
                        p(q, "to") == null ? 7 : Integer.parseInt(p(q, "to")), base);
            case "tables":
                return season.tables(base);
            case "knockouts":
                return season.knockouts(base);
            case "stats":
                return season.stats(p(q, "league"), base);
            case "notifications":
                return notifications(p(q, "language"), p(q, "team"));
            case "init_params":
                return initParams(p(q, "ver"));
            case "login":
                return login(p(q, "fb_uid"), p(q, "team"), p(q, "access_token"));
            case "switch_team":
                JsonObject account = accounts.get(p(q, "user_id"));
                return account == null ? new JsonPrimitive("unknown user")
                        : account(account.getAsJsonObject("user").get("fb_uid").getAsString(), p(q, "team"));
            case "posts":
                return posts.post(at(path, 1));
        }
        return null;
    }

    private JsonElement notifications(String language, String team) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : app.getAsJsonArray("notifications")) {
            JsonObject n = e.getAsJsonObject();
            if (language != null && !language.isEmpty() && !language.equals(str(n, "locale"))) continue;
            if (n.has("team") && !str(n, "team").equals(team)) continue;
            JsonObject j = n.deepCopy();
            j.remove("age");
            j.remove("team");
            j.addProperty("created_at", String.valueOf(season.anchor - n.get("age").getAsLong() * 60));
            j.addProperty("url", n.has("post_id") ? "{base}articles/" + str(n, "post_id") : "");
            list.add(j);
        }
        list.sort((a, b) -> Long.compare(b.get("created_at").getAsLong(), a.get("created_at").getAsLong()));
        JsonObject r = new JsonObject();
        r.add("notifications", Season.array(list));
        return r;
    }

    private JsonElement initParams(String version) {
        JsonObject params = app.getAsJsonObject("init_params").deepCopy();
        String min = params.remove("min_version").getAsString();
        params.addProperty("force_update", version != null && compareVersions(version, min) < 0);
        params.addProperty("vbets_api_prefix", "{base}vbets");
        return params;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.parseInt(i < x.length ? x[i] : "0") - Integer.parseInt(i < y.length ? y[i] : "0");
            if (d != 0) return d;
        }
        return 0;
    }

    /** login and switch_team: the account of a Facebook user with the given team. */
    private JsonElement login(String fbUid, String teamId, String token) {
        if (fbUid == null || fbUid.isEmpty() || token == null || token.isEmpty())
            return new JsonPrimitive("missing user or access token");
        return account(fbUid, teamId);
    }

    private JsonElement account(String fbUid, String teamId) {
        if (!season.teams.containsKey(teamId)) return new JsonPrimitive("unknown team " + teamId);
        JsonObject user = new JsonObject();
        user.addProperty("id", "u" + fbUid);
        user.addProperty("fb_uid", fbUid);
        user.addProperty("name", "Fan " + fbUid);
        user.addProperty("image", "{base}img/users/u" + fbUid + ".png");
        JsonObject account = new JsonObject();
        account.add("user", user);
        account.add("team", season.teamJson(teamId, "{base}"));
        account.add("league", season.leagueInfo(str(season.teams.get(teamId), "league_id"), "{base}"));
        synchronized (accounts) {
            accounts.put("u" + fbUid, account);
        }
        return account;
    }

    /** The counter service: logins, shares, reads and reactions count up; vbet counts a vote. */
    private Reply counter(String kind, Map<String, List<String>> q) {
        String post = p(q, "post");
        int value;
        switch (kind) {
            case "logins":
                value = counters.increment("User_" + p(q, "user"), "logins");
                break;
            case "vbet":
                String vote = p(q, "bet_on");
                if (season.match(p(q, "match")) == null || !Arrays.asList("1", "x", "2").contains(vote))
                    return Reply.json(200, envelope(null, "bad vote"));
                value = counters.increment("MatchVbetsDistribution_" + p(q, "match"), vote);
                break;
            case "reactions":
                value = p(q, "answer") != null ? counters.increment("PostReactions_" + post, "answer_" + p(q, "answer"))
                        : counters.increment("Post_" + post, "reactions");
                break;
            default:
                if (post == null) return Reply.json(200, envelope(null, "no post"));
                value = counters.increment("Post_" + post, kind);
        }
        JsonObject n = new JsonObject();
        n.addProperty(kind, value);
        return Reply.json(200, envelope(n, null));
    }

    /** The counter-slave: get?key=K gives K's counts, get?key[]=A&key[]=B one object per key. */
    private Reply slave(Map<String, List<String>> q) {
        if (q.containsKey("key")) return Reply.json(200, GSON.toJson(strings(counters.get(p(q, "key")))) + "\n");
        JsonObject r = new JsonObject();
        for (String key : q.getOrDefault("key[]", List.of())) r.add(key, strings(counters.get(key)));
        return Reply.json(200, GSON.toJson(r) + "\n");
    }

    private static JsonObject strings(Map<String, Integer> counts) {
        JsonObject o = new JsonObject();
        counts.forEach((k, v) -> o.addProperty(k, String.valueOf(v)));
        return o;
    }

    /** vbets/api/v1/vbets/latest/{user} lists a user's predictions; POST vbets/api/v1/vbets/{lang}/{user} records one. */
    private Reply vbets(List<String> path, Map<String, List<String>> q, String method) {
        String user = at(path, 5);
        if (method.equals("POST")) {
            if (season.match(p(q, "match_id")) == null || !Arrays.asList("1", "x", "2").contains(p(q, "prediction")))
                return Reply.json(400, "{\"error\":\"bad prediction\"}");
            synchronized (predictions) {
                predictions.computeIfAbsent(user, u -> new LinkedHashMap<>()).put(p(q, "match_id"), p(q, "prediction"));
            }
            return Reply.json(200, "{\"status\":\"success\"}");
        }
        if (!at(path, 4).equals("latest")) return Reply.json(404, "[]");
        Map<String, String> mine = predictions.getOrDefault(user, Map.of());
        int hits = 0, decided = 0;
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<String, String> e : mine.entrySet()) {
            JsonObject m = season.match(e.getKey()), match = season.matchJson(m, "{base}");
            if (season.finished(m)) {
                int[] s = season.score(m);
                String result = s[0] > s[1] ? "1" : s[0] < s[1] ? "2" : "x";
                match.addProperty("betting_result", result);
                decided++;
                hits += result.equals(e.getValue()) ? 1 : 0;
            }
            JsonObject v = new JsonObject();
            v.addProperty("prediction", e.getValue());
            v.add("Match", match);
            list.add(0, v);
        }
        JsonObject statistics = new JsonObject();
        statistics.addProperty("hits_count", hits);
        statistics.addProperty("predictions_count", mine.size());
        statistics.addProperty("success_rate", decided == 0 ? 0f : 100f * hits / decided);
        int limit = p(q, "limit") == null ? 20 : Integer.parseInt(p(q, "limit"));
        JsonArray r = new JsonArray();
        for (JsonObject v : list.subList(0, Math.min(limit, list.size()))) {
            v.add("User_vbets_statistics_all_time", statistics);
            r.add(v);
        }
        return Reply.json(200, r);
    }

    /** global_js/AppConfig/app/{android|test}.json: the ad config, named for the platform asked. */
    private Reply adConfig(String file) {
        if (!file.endsWith(".json")) return Reply.json(404, "{}");
        JsonObject config = app.getAsJsonObject("ad_config").deepCopy();
        config.addProperty("appName", "garvonor");
        config.addProperty("platform", file.substring(0, file.length() - 5));
        return Reply.json(200, config);
    }

    /** survey/campaign?appIdentifier= gives the app's campaign; POST survey/measurepoint records a point; survey/measurepoints lists them. */
    private Reply survey(String what, Map<String, List<String>> q, String method) {
        String appId = p(q, "appIdentifier");
        if (what.equals("campaign")) {
            for (JsonElement c : app.getAsJsonArray("survey_campaigns")) {
                if (!str(c, "appIdentifier").equals(appId)) continue;
                JsonObject campaign = c.getAsJsonObject().deepCopy();
                campaign.getAsJsonObject("survey").getAsJsonObject("details").addProperty("timestamp", System.currentTimeMillis());
                campaign.addProperty("participantIdentifier", p(q, "participantIdentifier") != null ? p(q, "participantIdentifier")
                        : "p-" + Integer.toHexString((appId + season.anchor).hashCode()));
                campaign.addProperty("isBlocked", false);
                return Reply.json(200, campaign);
            }
            return Reply.json(404, "{\"error\":\"no campaign for " + appId + "\"}");
        }
        if (what.equals("measurepoint") && method.equals("POST")) {
            if (p(q, "measureEventType") == null || appId == null) return Reply.json(400, "{\"error\":\"incomplete measure point\"}");
            Map<String, String> point = new LinkedHashMap<>();
            q.forEach((k, v) -> point.put(k, v.get(0)));
            point.put("received", String.valueOf(System.currentTimeMillis()));
            synchronized (measurePoints) {
                measurePoints.add(point);
                return Reply.json(200, "{\"recorded\":" + measurePoints.size() + "}");
            }
        }
        if (what.equals("measurepoints")) {
            JsonArray r = new JsonArray();
            synchronized (measurePoints) {
                for (Map<String, String> point : measurePoints)
                    if (appId == null || appId.equals(point.get("appIdentifier"))) r.add(GSON.toJsonTree(point));
            }
            return Reply.json(200, r);
        }
        if (what.equals("start"))
            return new Reply(200, "text/html; charset=utf-8", "<html><body><h1>Reader survey</h1></body></html>".getBytes(StandardCharsets.UTF_8));
        return Reply.json(404, "{}");
    }

    /** articles/{id} and videos/{id}: a plain web page for a post (web and hybrid post pages). */
    private Reply page(String kind, String id) {
        JsonObject item = kind.equals("articles") ? posts.article(id) : posts.video(id);
        if (item == null) return new Reply(404, "text/html; charset=utf-8", "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8));
        String html = "<html><head><title>" + str(item, "title") + "</title></head><body><h1>" + str(item, "title")
                + "</h1><img src=\"{base}img/" + kind + "/" + id + ".png\"><p>" + (item.has("body") ? str(item, "body") : "") + "</p></body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** A small solid PNG whose colour follows the path, for every image the data names. */
    static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(new Color(path.hashCode() & 0x7f7f7f | 0x404040));
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
