// Stub server (stubs/server): stands in for the app's own feed API, which cannot be had here.
// The invented articles, tweets and videos of stubs/server/data/posts.json, filtered by league,
// team and category and paged newest first; view and reaction counts come from the live counters.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import static stubserver.Season.str;

class Posts {

    static final int PAGE_SIZE = 12;

    final JsonObject data;
    final Season season;
    final Counters counters;

    Posts(JsonObject data, Season season, Counters counters) {
        this.data = data;
        this.season = season;
        this.counters = counters;
        for (JsonElement a : data.getAsJsonArray("articles")) {
            String id = str(a, "id");
            counters.seed("Post_" + id, "reads", a.getAsJsonObject().get("views").getAsInt());
            counters.seed("Post_" + id, "comments", a.getAsJsonObject().get("comments").getAsInt());
            counters.seed("Post_" + id, "shares", 0);
        }
        for (Map.Entry<String, JsonElement> r : data.getAsJsonObject("reactions").entrySet())
            for (Map.Entry<String, JsonElement> a : r.getValue().getAsJsonObject().entrySet())
                counters.seed("PostReactions_" + r.getKey(), "answer_" + a.getKey(), a.getValue().getAsInt());
    }

    long created(JsonElement item) {
        return season.anchor - item.getAsJsonObject().get("age").getAsLong() * 60;
    }

    JsonObject author(String id) {
        for (JsonElement a : data.getAsJsonArray("authors")) if (str(a, "id").equals(id)) return a.getAsJsonObject();
        return null;
    }

    JsonObject article(String id) {
        for (JsonElement a : data.getAsJsonArray("articles")) if (str(a, "id").equals(id)) return a.getAsJsonObject();
        return null;
    }

    /** The Article model: the post's type decides template, video source, hybrid page and pundit match. */
    JsonObject articleJson(JsonObject a) {
        String id = str(a, "id"), type = str(a, "type");
        Map<String, Integer> counts = counters.get("Post_" + id);
        int cheers = 0;
        for (int v : counters.get("PostReactions_" + id).values()) cheers += v;
        JsonObject j = new JsonObject();
        j.addProperty("id", id);
        j.addProperty("title", str(a, "title"));
        j.addProperty("team", str(a, "team"));
        j.addProperty("league_id", str(a, "league"));
        j.addProperty("image_url", "{base}img/posts/" + id + ".png");
        j.addProperty("article_url", "{base}articles/" + id);
        j.addProperty("created_at", String.valueOf(created(a)));
        j.addProperty("views_count", String.valueOf(counts.getOrDefault("reads", 0)));
        j.addProperty("comments_count", String.valueOf(counts.getOrDefault("comments", 0)));
        j.addProperty("cheers_count", String.valueOf(cheers));
        j.add("author", author(str(a, "author")));
        j.addProperty("author_is_pro", author(str(a, "author")).get("is_pro").getAsBoolean() ? "1" : "0");
        j.addProperty("article_type", type.equals("web") ? "Slideshow" : "Reader");
        j.addProperty("locale", str(a, "locale"));
        if (!type.equals("web")) j.addProperty("hybrid_url", "{base}articles/" + id + "?hybrid=1");
        if (type.equals("video")) {
            j.addProperty("video_source", "Brightcove");
            j.addProperty("video_id", str(a, "video_id"));
        }
        if (type.equals("pundit")) j.add("post_match", season.matchJson(season.match(str(a, "match")), "{base}"));
        j.add("featured_categories", a.get("categories"));
        j.addProperty("featured_time", String.valueOf(created(a)));
        j.addProperty("is_breaking_news", a.has("breaking") && a.get("breaking").getAsBoolean());
        j.addProperty("no_ads", false);
        return j;
    }

    JsonObject tweetJson(JsonObject t) {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+00:00'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        String id = str(t, "id");
        JsonObject j = new JsonObject();
        j.addProperty("id", id);
        j.addProperty("obj_type", "Tweet");
        j.addProperty("locale", str(t, "locale"));
        j.addProperty("nick_name", str(t, "nick_name"));
        j.addProperty("real_name", str(t, "real_name"));
        j.addProperty("text", str(t, "text"));
        if (t.has("image")) j.addProperty("image_url", "{base}img/tweets/" + id + ".png");
        j.addProperty("created_at", String.valueOf(created(t)));
        j.addProperty("updated_at", String.valueOf(created(t)));
        j.addProperty("twitter_created_at", iso.format(new Date(created(t) * 1000)));
        j.addProperty("twitter_id", str(t, "twitter_id"));
        j.addProperty("user_image_url", "{base}img/twitter/" + str(t, "nick_name") + ".png");
        j.addProperty("verified_account", t.get("verified").getAsBoolean() ? "1" : "0");
        return j;
    }

    JsonObject videoJson(JsonObject v) {
        String id = str(v, "id");
        JsonObject j = new JsonObject();
        j.addProperty("id", id);
        j.addProperty("title", str(v, "title"));
        j.add("author", author(str(v, "author")));
        j.addProperty("image_url", "{base}img/videos/" + id + ".png");
        j.addProperty("video_id", str(v, "video_id"));
        j.addProperty("article_url", "{base}videos/" + id);
        j.addProperty("created_at", String.valueOf(created(v)));
        j.addProperty("locale", str(v, "locale"));
        j.addProperty("is_breaking_news", v.get("breaking").getAsBoolean());
        j.addProperty("pinned", v.get("pinned").getAsBoolean());
        return j;
    }

    JsonObject video(String id) {
        for (JsonElement v : data.getAsJsonArray("videos")) if (str(v, "id").equals(id)) return v.getAsJsonObject();
        return null;
    }

    /** Whether a post belongs to the feed: kind is "league", "team" or "category"; "lists" takes the whole league. */
    boolean inFeed(JsonObject item, String kind, String id, String category, List<String> itemCategories) {
        String league = str(item, "league"), team = str(item, "team");
        JsonObject t = team == null || team.isEmpty() ? null : season.teams.get(team);
        boolean inLeague = id.equals(league) || t != null && id.equals(str(t, "league_id"));
        if (kind.equals("team")) return id.equals(team);
        if (kind.equals("league") || category.equals("lists")) return inLeague;
        return inLeague && itemCategories.contains(category);
    }

    static List<String> strings(JsonElement array) {
        List<String> r = new ArrayList<>();
        if (array != null) for (JsonElement e : array.getAsJsonArray()) r.add(e.getAsString());
        return r;
    }

    /** A FeedDataListFromApi page: items newest first, PAGE_SIZE per page, only those newer than first_tweet_date_time, without the tweets not older than last_tweet_date_time. */
    JsonObject feed(String kind, String id, String category, int page, Long olderThan, Long newerThan) {
        List<Object[]> items = new ArrayList<>(); // {created, FeedItemFromApi}
        for (JsonElement a : data.getAsJsonArray("articles"))
            if (inFeed(a.getAsJsonObject(), kind, id, category, strings(a.getAsJsonObject().get("categories"))))
                items.add(item(created(a), "article", articleJson(a.getAsJsonObject())));
        for (JsonElement t : data.getAsJsonArray("tweets"))
            if (inFeed(t.getAsJsonObject(), kind, id, category, List.of("news")))
                items.add(item(created(t), "tweet", tweetJson(t.getAsJsonObject())));
        for (JsonElement v : data.getAsJsonArray("videos"))
            if (inFeed(v.getAsJsonObject(), kind, id, category, List.of("videos")))
                items.add(item(created(v), "video", videoJson(v.getAsJsonObject())));
        for (JsonElement g : data.getAsJsonArray("galleries")) {
            if (!inFeed(g.getAsJsonObject(), kind, id, category, List.of("videos"))) continue;
            JsonArray videos = new JsonArray();
            for (String v : strings(g.getAsJsonObject().get("videos"))) videos.add(videoJson(video(v)));
            items.add(item(created(g), "tv_gallery", videos));
        }
        items.sort(Comparator.comparingLong(i -> -(Long) i[0]));
        items.removeIf(i -> newerThan != null && (Long) i[0] <= newerThan);
        JsonArray feed = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < items.size() && i < page * PAGE_SIZE; i++)
            if (olderThan == null || !((JsonObject) items.get(i)[1]).has("tweet") || (Long) items.get(i)[0] < olderThan)
                feed.add((JsonElement) items.get(i)[1]);
        JsonObject r = new JsonObject();
        r.add("feed", feed);
        r.add("answers", answers());
        return r;
    }

    private static Object[] item(long created, String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return new Object[]{created, o};
    }

    JsonArray answers() {
        JsonArray r = new JsonArray();
        for (JsonElement a : data.getAsJsonArray("answers")) {
            JsonObject j = a.deepCopy().getAsJsonObject();
            for (String state : new String[]{"idle", "pressed", "disable"})
                j.addProperty("image_" + state + "_url", "{base}img/reactions/" + str(a, "id") + "_" + state + ".png");
            r.add(j);
        }
        return r;
    }

    /** posts/{id}: the article with the reaction answers and their counts. */
    JsonObject post(String id) {
        JsonObject a = article(id);
        if (a == null) return null;
        JsonObject counts = new JsonObject();
        counters.get("PostReactions_" + id).forEach((k, v) -> counts.addProperty(k, String.valueOf(v)));
        JsonObject r = new JsonObject();
        r.add("article", articleJson(a));
        r.add("answers", answers());
        r.add("reactions", counts);
        return r;
    }

    /** The posts shown on a match page: pundit posts on the match, then posts on either team. */
    JsonArray matchPosts(JsonObject m) {
        JsonArray r = new JsonArray();
        for (JsonElement a : data.getAsJsonArray("articles")) {
            String team = str(a, "team");
            if (str(m, "id").equals(str(a, "match")) || season.plays(m, team) && r.size() < 5)
                r.add(articleJson(a.getAsJsonObject()));
        }
        return r;
    }
}
