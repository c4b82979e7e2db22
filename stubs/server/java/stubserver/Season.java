// Stub server (stubs/server): stands in for the app's own football data API, which cannot be had
// here. The invented season of stubs/server/data/season.json, with every match placed relative to
// the server's start, so scores, minutes, tables and player stats are computed for "now".
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class Season {

    static final String[] STAT_KEYS = {"possession", "offside", "corner", "shoton", "shotoff", "foulcommit",
            "counter", "cross", "blocked_shots", "yellow_cards", "red_cards"};

    final long anchor; // server start, unix seconds, whole minute
    final JsonObject data;
    final Map<String, JsonObject> teams = new LinkedHashMap<>();
    final Map<String, JsonObject> competitions = new LinkedHashMap<>();
    final List<JsonObject> matches = new ArrayList<>();

    Season(JsonObject data, long anchor) {
        this.data = data;
        this.anchor = anchor;
        for (JsonElement t : data.getAsJsonArray("teams")) teams.put(str(t, "id"), t.getAsJsonObject());
        for (String kind : new String[]{"leagues", "cups"})
            for (JsonElement l : data.getAsJsonArray(kind)) competitions.put(str(l, "id"), l.getAsJsonObject());
        for (JsonElement m : data.getAsJsonArray("matches")) matches.add(m.getAsJsonObject());
        matches.sort(Comparator.comparingLong(m -> m.get("start").getAsLong()));
    }

    static String str(JsonElement o, String key) {
        JsonElement e = o.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    boolean isCup(String competitionId) {
        return competitions.get(competitionId).has("groups");
    }

    long startTime(JsonObject m) {
        return anchor + m.get("start").getAsLong() * 60;
    }

    /** Minutes since kick-off; negative before it. */
    long elapsed(JsonObject m) {
        return Math.floorDiv(now() - startTime(m), 60);
    }

    /** The minute of play reached: 0 before kick-off, 1-45, 45 at half time, 46-90, 90 when finished. */
    int playedMinute(JsonObject m) {
        long e = elapsed(m);
        return e < 0 ? 0 : e < 45 ? (int) e + 1 : e < 60 ? 45 : e < 105 ? (int) e - 14 : 90;
    }

    /** 0 not started, 1 first half, 2 half time, 3 second half, 4 finished. */
    int phase(JsonObject m) {
        long e = elapsed(m);
        return e < 0 ? 0 : e < 45 ? 1 : e < 60 ? 2 : e < 105 ? 3 : 4;
    }

    boolean finished(JsonObject m) {
        return phase(m) == 4;
    }

    boolean live(JsonObject m) {
        int p = phase(m);
        return p > 0 && p < 4;
    }

    /** The events that have happened by now. */
    List<JsonObject> playedEvents(JsonObject m) {
        int minute = playedMinute(m);
        List<JsonObject> r = new ArrayList<>();
        if (phase(m) == 0) return r;
        for (JsonElement e : m.getAsJsonArray("events"))
            if (e.getAsJsonObject().get("minute").getAsInt() <= minute) r.add(e.getAsJsonObject());
        return r;
    }

    int[] score(JsonObject m) {
        int[] s = new int[2];
        for (JsonObject e : playedEvents(m))
            if (str(e, "event").equals("goal")) s[str(e, "side").equals("home") ? 0 : 1]++;
        return s;
    }

    /** A team id, resolving a "Group A:1" place from the group's current table. */
    String side(JsonObject m, String side) {
        String id = str(m, side);
        if (!id.contains(":")) return id;
        String[] place = id.split(":");
        for (JsonElement g : competitions.get(str(m, "league")).getAsJsonArray("groups"))
            if (str(g, "name").equals(place[0]))
                return str(ranking(str(m, "league"), teamIds(g)).get(Integer.parseInt(place[1]) - 1), "team_id");
        return null;
    }

    static List<String> teamIds(JsonElement holder) {
        List<String> ids = new ArrayList<>();
        for (JsonElement t : holder.getAsJsonObject().getAsJsonArray("teams")) ids.add(t.getAsString());
        return ids;
    }

    boolean plays(JsonObject m, String teamId) {
        return teamId.equals(side(m, "home")) || teamId.equals(side(m, "away"));
    }

    String logo(String base, String teamId) {
        return base + "img/teams/" + teamId + ".png";
    }

    /** The Match model of the app (match lists, cards, knockouts, vbets). */
    JsonObject matchJson(JsonObject m, String base) {
        String[] status = {"not_started", "first_half", "halftime", "second_half", "finished"};
        int[] s = score(m);
        JsonObject j = new JsonObject();
        String home = side(m, "home"), away = side(m, "away");
        JsonObject h = teams.get(home), a = teams.get(away);
        j.addProperty("match_id", m.get("id").getAsInt());
        j.addProperty("league_id", str(m, "league"));
        j.addProperty("home", h == null ? "TBD" : str(h, "name"));
        j.addProperty("away", a == null ? "TBD" : str(a, "name"));
        j.addProperty("home_nick", h == null ? "TBD" : str(h, "nick"));
        j.addProperty("away_nick", a == null ? "TBD" : str(a, "nick"));
        j.addProperty("home_team_abberv", h == null ? "TBD" : str(h, "abbrev"));
        j.addProperty("away_team_abberv", a == null ? "TBD" : str(a, "abbrev"));
        j.addProperty("home_id", h == null ? 0 : Integer.parseInt(home));
        j.addProperty("away_id", a == null ? 0 : Integer.parseInt(away));
        j.addProperty("home_logo", logo(base, home));
        j.addProperty("away_logo", logo(base, away));
        j.addProperty("has_teams", h != null && a != null);
        j.addProperty("is_cup", isCup(str(m, "league")));
        j.addProperty("score", s[0] + " - " + s[1]);
        j.addProperty("status", status[phase(m)]);
        j.addProperty("in_progress", live(m) ? 1 : 0);
        j.addProperty("is_half_time", phase(m) == 2 ? 1 : 0);
        j.addProperty("current_minute", String.valueOf(playedMinute(m)));
        j.addProperty("start_time", String.valueOf(startTime(m)));
        j.addProperty("half_start_time", String.valueOf(startTime(m) + (phase(m) >= 3 ? 3600 : 0)));
        if (phase(m) >= 3) j.addProperty("second_half_start_time", String.valueOf(startTime(m) + 3600));
        return j;
    }

    JsonObject match(String id) {
        for (JsonObject m : matches) if (str(m, "id").equals(id)) return m;
        return null;
    }

    JsonObject teamJson(String id, String base) {
        JsonObject t = teams.get(id), j = new JsonObject();
        for (String k : new String[]{"id", "name", "nick", "short_nick", "abbrev", "theme_color", "league_id"})
            j.addProperty(k, str(t, k));
        j.addProperty("is_checked", false);
        j.addProperty("logo_url", logo(base, id));
        j.add("supported_languages", languages());
        return j;
    }

    static JsonArray languages() {
        JsonArray a = new JsonArray();
        a.add("en");
        return a;
    }

    JsonObject leagueInfo(String id, String base) {
        JsonObject l = competitions.get(id), j = new JsonObject();
        for (String k : new String[]{"id", "name", "nick_name", "category"}) j.addProperty(k, str(l, k));
        j.addProperty("logo_url", base + "img/leagues/" + id + ".png");
        j.add("supported_languages", languages());
        j.addProperty("native_locale", "en");
        return j;
    }

    /** leagues/{lang}: LeaguesAndCups. */
    JsonObject leaguesAndCups(String base) {
        JsonObject r = new JsonObject();
        for (String kind : new String[]{"leagues", "cups"}) {
            JsonArray list = new JsonArray();
            for (JsonElement l : data.getAsJsonArray(kind)) {
                JsonObject lc = new JsonObject();
                lc.add("league", leagueInfo(str(l, "id"), base));
                JsonArray ts = new JsonArray();
                for (String t : teamIds(l)) ts.add(teamJson(t, base));
                lc.add("teams", ts);
                list.add(lc);
            }
            r.add(kind, list);
        }
        return r;
    }

    /** Rankings of the given teams from the finished matches of a competition. */
    List<JsonObject> ranking(String competitionId, List<String> teamIds) {
        Map<String, int[]> rows = new LinkedHashMap<>(); // played, won, drawn, lost, for, against
        for (String t : teamIds) rows.put(t, new int[6]);
        for (JsonObject m : matches) {
            String h = str(m, "home"), a = str(m, "away");
            if (!str(m, "league").equals(competitionId) || !finished(m) || !rows.containsKey(h) || !rows.containsKey(a))
                continue;
            int[] s = score(m);
            add(rows.get(h), s[0], s[1]);
            add(rows.get(a), s[1], s[0]);
        }
        List<JsonObject> r = new ArrayList<>();
        for (Map.Entry<String, int[]> e : rows.entrySet()) {
            int[] v = e.getValue();
            JsonObject j = new JsonObject();
            j.addProperty("team_id", e.getKey());
            j.addProperty("name", str(teams.get(e.getKey()), "name"));
            j.addProperty("logo_url", "{base}img/teams/" + e.getKey() + ".png");
            j.addProperty("games_played", v[0]);
            j.addProperty("wins", v[1]);
            j.addProperty("draws", v[2]);
            j.addProperty("losses", v[3]);
            j.addProperty("goals_for", v[4]);
            j.addProperty("goals_against", v[5]);
            j.addProperty("goal_diff", v[4] - v[5]);
            j.addProperty("points", 3 * v[1] + v[2]);
            r.add(j);
        }
        r.sort(Comparator.<JsonObject>comparingInt(j -> -j.get("points").getAsInt())
                .thenComparingInt(j -> -j.get("goal_diff").getAsInt())
                .thenComparingInt(j -> -j.get("goals_for").getAsInt())
                .thenComparing(j -> str(j, "name")));
        return r;
    }

    private static void add(int[] row, int scored, int conceded) {
        row[0]++;
        row[scored > conceded ? 1 : scored == conceded ? 2 : 3]++;
        row[4] += scored;
        row[5] += conceded;
    }

    static JsonArray array(List<? extends JsonElement> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    JsonArray levels(JsonObject cup, String base) {
        JsonArray levels = new JsonArray();
        for (JsonElement l : cup.getAsJsonArray("knockouts")) {
            JsonObject level = new JsonObject();
            level.addProperty("name", str(l, "name"));
            JsonArray ms = new JsonArray();
            for (JsonElement id : l.getAsJsonObject().getAsJsonArray("matches")) ms.add(matchJson(match(id.getAsString()), base));
            level.add("matches", ms);
            levels.add(level);
        }
        return levels;
    }

    /** tables/{lang}: LeaguesTables, a table per league and the groups and knockout levels of a cup. */
    JsonObject tables(String base) {
        JsonArray tables = new JsonArray();
        for (JsonObject c : competitions.values()) {
            JsonObject t = new JsonObject();
            String id = str(c, "id");
            t.add("league", leagueInfo(id, base));
            if (c.has("groups")) {
                JsonArray groups = new JsonArray();
                for (JsonElement g : c.getAsJsonArray("groups")) {
                    JsonObject group = new JsonObject();
                    group.addProperty("name", str(g, "name"));
                    group.add("teams", array(ranking(id, teamIds(g))));
                    groups.add(group);
                }
                t.add("groups", groups);
                t.add("teams", new JsonArray());
                t.add("knockout_levels", levels(c, base));
            } else {
                t.add("teams", array(ranking(id, teamIds(c))));
                t.add("partition", c.get("table"));
            }
            tables.add(t);
        }
        JsonObject r = new JsonObject();
        r.add("tables", tables);
        return r;
    }

    /** knockouts/{lang}: the knockout levels of every cup. */
    JsonObject knockouts(String base) {
        JsonArray list = new JsonArray();
        for (JsonObject c : competitions.values()) {
            if (!c.has("knockouts")) continue;
            JsonObject k = new JsonObject();
            k.add("league", leagueInfo(str(c, "id"), base));
            k.add("levels", levels(c, base));
            list.add(k);
        }
        JsonObject r = new JsonObject();
        r.add("knockouts", list);
        return r;
    }

    /** stats/{lang}?league=: top scorers, assists and cards counted from the events played so far. */
    JsonObject stats(String league, String base) {
        JsonArray tables = new JsonArray();
        for (JsonObject c : competitions.values()) {
            String id = str(c, "id");
            if (league != null && !league.equals(id)) continue;
            Map<String, Map<String, int[]>> counts = new HashMap<>();
            for (String k : new String[]{"top_scorers", "top_assists", "top_yellowcards", "top_redcards"})
                counts.put(k, new LinkedHashMap<>());
            for (JsonObject m : matches) {
                if (!str(m, "league").equals(id)) continue;
                for (JsonObject e : playedEvents(m)) {
                    String team = side(m, str(e, "side")), ev = str(e, "event");
                    if (ev.equals("goal")) {
                        count(counts.get("top_scorers"), str(e, "player"), team);
                        count(counts.get("top_assists"), str(e, "assist"), team);
                    } else if (ev.equals("yellow_card")) {
                        count(counts.get("top_yellowcards"), str(e, "player"), team);
                    } else if (ev.equals("red_card")) {
                        count(counts.get("top_redcards"), str(e, "player"), team);
                    }
                }
            }
            JsonObject t = new JsonObject();
            t.add("league", leagueInfo(id, base));
            for (Map.Entry<String, Map<String, int[]>> k : counts.entrySet()) t.add(k.getKey(), players(k.getValue(), base));
            tables.add(t);
        }
        JsonObject r = new JsonObject();
        r.add("tables", tables);
        return r;
    }

    private void count(Map<String, int[]> map, String player, String team) {
        if (player == null) return;
        map.computeIfAbsent(player + "|" + team, k -> new int[1])[0]++;
    }

    private JsonArray players(Map<String, int[]> map, String base) {
        List<Map.Entry<String, int[]>> list = new ArrayList<>(map.entrySet());
        list.sort(Comparator.<Map.Entry<String, int[]>>comparingInt(e -> -e.getValue()[0]).thenComparing(Map.Entry::getKey));
        JsonArray a = new JsonArray();
        for (int i = 0; i < list.size() && i < 10; i++) {
            String[] pt = list.get(i).getKey().split("\\|");
            JsonObject p = new JsonObject();
            p.addProperty("position", i + 1);
            p.addProperty("player_name", pt[0]);
            p.addProperty("player_image", base + "img/players/" + pt[0].replace(' ', '_') + ".png");
            p.addProperty("team_name", str(teams.get(pt[1]), "name"));
            p.addProperty("team_logo", logo(base, pt[1]));
            p.addProperty("value", list.get(i).getValue()[0]);
            a.add(p);
        }
        return a;
    }

    static String day(long unixSeconds) {
        return new SimpleDateFormat("d-M").format(new Date(unixSeconds * 1000));
    }

    /** matches/{lang}?league_id=: every match by day in date order, then by competition in leagues_order; the asked league comes first. */
    JsonObject matchesByDay(String leagueId, String base) {
        JsonObject order = new JsonObject();
        int i = 1;
        for (String id : competitions.keySet()) order.addProperty(id, id.equals(leagueId) ? 0 : i++);
        Map<String, Map<String, JsonArray>> days = new LinkedHashMap<>(); // matches are in start order
        for (JsonObject m : matches)
            days.computeIfAbsent(day(startTime(m)), d -> new TreeMap<>(Comparator.comparingInt(l -> order.get(l).getAsInt())))
                    .computeIfAbsent(str(m, "league"), l -> new JsonArray()).add(matchJson(m, base));
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Map<String, JsonArray>> d : days.entrySet()) {
            JsonObject day = new JsonObject();
            day.addProperty("formatted_date", d.getKey());
            JsonArray byLeague = new JsonArray();
            for (Map.Entry<String, JsonArray> l : d.getValue().entrySet()) {
                JsonObject entry = new JsonObject();
                entry.addProperty("league_id", l.getKey());
                entry.add("matches", l.getValue());
                byLeague.add(entry);
            }
            day.add("day_matches", byLeague);
            list.add(day);
        }
        JsonObject r = new JsonObject();
        r.addProperty("selected_day", day(now()));
        r.add("matches", list);
        r.add("leagues_order", order);
        return r;
    }

    /** upcoming_matches?league_ids=&to=: matches not yet started within "to" days, in those leagues or a cup one of their teams plays in. */
    JsonObject upcoming(Set<String> leagueIds, int days, String base) {
        JsonArray list = new JsonArray();
        for (JsonObject m : matches) {
            if (phase(m) != 0 || startTime(m) > now() + days * 86400L) continue;
            boolean in = leagueIds.contains(str(m, "league"));
            for (String side : new String[]{"home", "away"}) {
                JsonObject t = teams.get(side(m, side));
                in |= isCup(str(m, "league")) && t != null && leagueIds.contains(str(t, "league_id"));
            }
            if (in) list.add(matchJson(m, base));
        }
        JsonObject r = new JsonObject();
        r.add("matches", list);
        return r;
    }

    /** teams/{id}/close_matches/{lang}: the team's last started match (finished or live) and its next one. */
    JsonObject closeMatches(String teamId, String base) {
        JsonObject prev = null, next = null;
        for (JsonObject m : matches) {
            if (!plays(m, teamId)) continue;
            if (phase(m) > 0) prev = m;
            else if (next == null) next = m;
        }
        JsonObject r = new JsonObject();
        if (prev != null) r.add("prev_match", matchJson(prev, base));
        if (next != null) r.add("next_match", matchJson(next, base));
        return r;
    }

    /** teams/{id}/matches/{lang}: TeamMatches. */
    JsonObject teamMatches(String teamId, String base) {
        JsonArray list = new JsonArray();
        for (JsonObject m : matches) {
            if (!plays(m, teamId)) continue;
            JsonObject w = new JsonObject();
            w.add("match", matchJson(m, base));
            list.add(w);
        }
        JsonObject r = new JsonObject();
        r.add("matches", list);
        return r;
    }

    /** matches/{lang}/{id}/stream: LiveMatchDetails as of now. */
    JsonObject stream(JsonObject m, String base, JsonArray posts) {
        String[] status = {"Not Started", "First half", "Halftime", "Second half", "Finished"};
        int[] s = score(m);
        int minute = playedMinute(m);
        String[] ids = {side(m, "home"), side(m, "away")};
        JsonObject st = new JsonObject();
        st.addProperty("active", live(m) ? "true" : "false");
        st.addProperty("status", status[phase(m)]);
        st.addProperty("minute", String.valueOf(minute));
        st.addProperty("half_start_time", String.valueOf(startTime(m) + (phase(m) >= 3 ? 3600 : 0)));
        JsonObject score = new JsonObject();
        score.addProperty("home", String.valueOf(s[0]));
        score.addProperty("away", String.valueOf(s[1]));
        st.add("current_score", score);
        JsonObject lineup = new JsonObject(), subs = new JsonObject(), stats = new JsonObject();
        lineup.addProperty("lineup_confirmed", now() >= startTime(m) - 3600);
        // Lineups and coverage come a day before kick-off: a match further off has no details yet.
        boolean announced = now() >= startTime(m) - 86400;
        if (!announced) posts = new JsonArray();
        List<JsonObject> played = playedEvents(m);
        for (int k = 0; k < 2; k++) {
            String sideName = k == 0 ? "home" : "away";
            if (teams.containsKey(ids[k])) st.add(sideName + "_team", teamJson(ids[k], base));
            JsonArray players = new JsonArray();
            JsonArray squad = announced && teams.containsKey(ids[k]) ? teams.get(ids[k]).getAsJsonArray("squad") : new JsonArray();
            for (int i = 0; i < squad.size(); i++) {
                JsonObject p = new JsonObject();
                p.addProperty("shirt_number", String.valueOf(i + 1));
                p.addProperty("player", squad.get(i).getAsString());
                p.addProperty("role", i == 0 ? "Goalkeeper" : i < 5 ? "Defender" : i < 9 ? "Midfielder" : i < 11 ? "Forward" : "Substitute");
                players.add(p);
            }
            lineup.add(sideName, players);
            JsonArray subList = new JsonArray();
            int cards = 0, reds = 0;
            for (JsonObject e : played) {
                if (!str(e, "side").equals(sideName)) continue;
                cards += str(e, "event").equals("yellow_card") ? 1 : 0;
                reds += str(e, "event").equals("red_card") ? 1 : 0;
                if (!str(e, "event").equals("sub")) continue;
                JsonObject sub = new JsonObject();
                sub.addProperty("id", str(m, "id") + "-" + str(e, "minute") + "-" + sideName);
                sub.addProperty("player_in", str(e, "player_in"));
                sub.addProperty("player_out", str(e, "player_out"));
                sub.addProperty("minute", str(e, "minute"));
                sub.addProperty("sortorder", "1");
                subList.add(sub);
            }
            subs.add(sideName, subList);
            JsonObject ts = new JsonObject();
            JsonArray keys = new JsonArray(), values = new JsonArray();
            JsonObject full = m.has("stats") ? m.getAsJsonObject("stats") : new JsonObject();
            for (String key : STAT_KEYS) {
                int v = key.equals("yellow_cards") ? cards : key.equals("red_cards") ? reds
                        : !full.has(key) ? (key.equals("possession") ? 50 : 0)
                        : key.equals("possession") ? full.getAsJsonArray(key).get(k).getAsInt()
                        : full.getAsJsonArray(key).get(k).getAsInt() * minute / 90;
                keys.add(key);
                values.add(String.valueOf(v));
            }
            if (phase(m) > 0) { // no statistics before kick-off
                ts.add("keys", keys);
                ts.add("values", values);
            }
            stats.add(sideName, ts);
        }
        JsonArray events = new JsonArray(), commentary = new JsonArray();
        for (int i = played.size() - 1; i >= 0; i--) {
            JsonObject e = played.get(i);
            String ev = str(e, "event");
            if (ev.equals("sub")) continue;
            JsonObject j = new JsonObject();
            j.addProperty("id", str(m, "id") + "-" + i);
            j.addProperty("minute", e.get("minute").getAsInt());
            j.addProperty("event", ev);
            j.addProperty("player", str(e, "player"));
            j.addProperty("orientation", str(e, "side"));
            j.addProperty("description", ev.equals("goal") ? "Goal by " + str(e, "player") + ", assist " + str(e, "assist")
                    : ev.replace('_', ' ') + " for " + str(e, "player"));
            j.addProperty("ext_obj_type", "Event");
            j.addProperty("ext_id", Integer.parseInt(str(m, "id")) * 100 + i);
            j.addProperty("sortorder", i);
            events.add(j);
        }
        if (phase(m) > 0) {
            JsonObject kickOff = new JsonObject();
            kickOff.addProperty("id", str(m, "id") + "-ko");
            kickOff.addProperty("minute", 0);
            kickOff.addProperty("event", "Enetpulse::Event");
            kickOff.addProperty("ext_obj_type", "Enetpulse::Event");
            kickOff.addProperty("orientation", "");
            kickOff.addProperty("description", "Kick-off");
            events.add(kickOff);
        }
        JsonArray lines = m.has("commentary") ? m.getAsJsonArray("commentary") : new JsonArray();
        for (int i = lines.size() - 1; i >= 0; i--) {
            JsonObject c = lines.get(i).getAsJsonObject();
            if (phase(m) == 0 || c.get("minute").getAsInt() > minute) continue;
            JsonObject j = new JsonObject();
            j.addProperty("id", str(m, "id") + "-c" + i);
            j.addProperty("minute", str(c, "minute"));
            j.addProperty("minute_plus", "0");
            j.addProperty("desc", str(c, "desc"));
            commentary.add(j);
        }
        JsonObject com = new JsonObject();
        com.addProperty("language", "en");
        com.add("data", commentary);
        JsonObject r = new JsonObject();
        r.add("stream", st);
        r.add("lineup", lineup);
        r.add("stats", stats);
        r.add("substitutions", subs);
        r.add("events", events);
        r.add("penalties", new JsonArray());
        r.add("commentary", com);
        r.add("posts", posts);
        return r;
    }

    static List<String> list(String commaSeparated) {
        return commaSeparated == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(commaSeparated.split(",")));
    }
}
