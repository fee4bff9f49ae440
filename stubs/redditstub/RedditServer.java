// Stands in for reddit's servers (www.reddit.com OAuth pages and oauth.reddit.com API): a loopback
// HTTP server holding in-memory state seeded from seed.json; point reddit.api.url / reddit.www.url at getUrl().
package redditstub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class RedditServer {
    static final ObjectMapper M = new ObjectMapper();
    static final String WWW = "https://www.reddit.com";
    static final long ARCHIVE_AGE = 183L * 24 * 3600000; // six months: older posts and their comments are archived

    static class Item {
        String id, kind;
        String name() { return kind + "_" + id; }
    }

    static class Sub extends Item {
        String sr, title;
        int subscribers;
        Sub() { kind = "t5"; }
    }

    static class Thing extends Item {
        String sub, author, title, text, url, parent, link;
        long created;
        int score, gilded;
        boolean nsfw;
        JsonNode preview;
    }

    static class User {
        String id, name;
        int linkKarma, commentKarma;
        ObjectNode prefs;
        JsonNode trophies, flair;
        Set<String> subs = new LinkedHashSet<>(), friends = new LinkedHashSet<>(), saved = new LinkedHashSet<>();
        Map<String, Integer> votes = new HashMap<>();
    }

    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String body) { super(body); this.code = code; }
    }

    final HttpServer http;
    final File dir;
    final long start = System.currentTimeMillis();
    final String clientId;
    final Map<String, Sub> subs = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Thing> things = new LinkedHashMap<>();
    final Map<String, String[]> codes = new HashMap<>(), refresh = new HashMap<>();
    final Map<String, String> access = new HashMap<>();
    int nextId = 36 * 36 * 36 * 36;

    public static RedditServer start(File seedJson) {
        try {
            RedditServer s = new RedditServer(seedJson);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static RedditServer startDefault() {
        RedditServer s = start(new File(System.getProperty("reddit.seed", "stubs/redditstub/seed.json")));
        System.setProperty("reddit.api.url", s.getUrl());
        System.setProperty("reddit.www.url", s.getUrl());
        return s;
    }

    public int getPort() { return http.getAddress().getPort(); }

    public String getUrl() { return "http://127.0.0.1:" + getPort(); }

    public void stop() { http.stop(0); }

    RedditServer(File seed) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        dir = seed.getAbsoluteFile().getParentFile();
        JsonNode s = M.readTree(new String(Files.readAllBytes(seed.toPath()), UTF_8).replace("{server}", getUrl()));
        clientId = s.path("client_id").asText();
        for (JsonNode n : s.get("subreddits")) {
            Sub b = new Sub();
            b.id = n.get("id").asText();
            b.sr = n.get("name").asText();
            b.title = n.path("title").asText();
            b.subscribers = n.path("subscribers").asInt();
            subs.put(b.sr.toLowerCase(), b);
        }
        for (JsonNode n : s.get("users")) {
            User u = new User();
            u.id = n.get("id").asText();
            u.name = n.get("name").asText();
            u.linkKarma = n.path("link_karma").asInt();
            u.commentKarma = n.path("comment_karma").asInt();
            u.prefs = (ObjectNode) n.get("prefs");
            u.trophies = n.path("trophies");
            u.flair = n.path("flair");
            n.path("subscriptions").forEach(x -> u.subs.add(x.asText().toLowerCase()));
            n.path("friends").forEach(x -> u.friends.add(x.asText().toLowerCase()));
            n.path("saved").forEach(x -> u.saved.add(x.asText()));
            n.path("votes").fields().forEachRemaining(e -> u.votes.put(e.getKey(), e.getValue().asInt()));
            users.put(u.name.toLowerCase(), u);
        }
        for (JsonNode n : s.get("posts")) load(n, null);
        JsonNode f = s.get("filler");
        for (int i = 1; i <= f.path("count").asInt(); i++) {
            ObjectNode n = f.deepCopy();
            n.put("title", String.format(f.get("title").asText(), i));
            n.put("url", String.format(f.get("url").asText(), i));
            n.put("hours_ago", f.path("hours_ago").asDouble() + i);
            load(n, null);
        }
    }

    void load(JsonNode n, Thing parent) {
        Thing t = new Thing();
        t.kind = parent == null ? "t3" : "t1";
        t.id = n.has("id") ? n.get("id").asText() : newId();
        t.author = n.get("author").asText();
        t.score = n.path("score").asInt(1);
        t.gilded = n.path("gilded").asInt();
        t.created = start - (long) (n.path("hours_ago").asDouble() * 3600000);
        if (parent == null) {
            t.sub = n.get("subreddit").asText().toLowerCase();
            t.title = n.get("title").asText();
            t.text = n.path("selftext").asText();
            t.url = n.hasNonNull("url") ? n.get("url").asText() : null;
            t.nsfw = n.path("over_18").asBoolean();
            t.preview = n.get("preview");
        } else {
            t.text = n.get("body").asText();
            t.sub = parent.sub;
            t.parent = parent.name();
            t.link = parent.link == null ? parent.name() : parent.link;
        }
        things.put(t.name(), t);
        for (JsonNode c : n.path("comments")) load(c, t);
    }

    String newId() { return Integer.toString(nextId++, 36); }

    static String token() { return UUID.randomUUID().toString().replace("-", ""); }

    class Req {
        final HttpExchange ex;
        final String method, path;
        final Map<String, String> p = new HashMap<>();
        JsonNode body;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            String o = header("X-HTTP-Method-Override");
            method = o != null ? o.toUpperCase() : ex.getRequestMethod();
            path = ex.getRequestURI().getPath().replaceAll("(\\.json)?/*$", "");
            form(ex.getRequestURI().getRawQuery());
            String b = new String(read(ex.getRequestBody()), UTF_8).trim();
            if (b.startsWith("{")) body = M.readTree(b);
            else form(b);
        }

        void form(String s) throws IOException {
            if (s == null || s.isEmpty()) return;
            for (String kv : s.split("&")) {
                String[] a = kv.split("=", 2);
                p.put(URLDecoder.decode(a[0], "UTF-8"), a.length > 1 ? URLDecoder.decode(a[1], "UTF-8") : "");
            }
        }

        String p(String k, String def) { return p.containsKey(k) ? p.get(k) : def; }

        String header(String k) { return ex.getRequestHeaders().getFirst(k); }
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int code, byte[] b, String type) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
        ex.close();
    }

    void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String out;
        try {
            JsonNode res = route(new Req(ex));
            if (res == null) return;
            out = res.toString();
        } catch (Fail f) {
            code = f.code;
            out = f.getMessage();
        } catch (Exception e) {
            code = 500;
            out = obj().put("message", String.valueOf(e)).put("error", 500).toString();
        }
        send(ex, code, out.getBytes(UTF_8), "application/json; charset=UTF-8");
    }

    static Fail fail(int code, String message) {
        return new Fail(code, obj().put("message", message).put("error", code).toString());
    }

    static String[] m(String re, String s) {
        Matcher x = Pattern.compile(re).matcher(s);
        if (!x.matches()) return null;
        String[] g = new String[x.groupCount()];
        for (int i = 0; i < g.length; i++) g[i] = x.group(i + 1);
        return g;
    }

    JsonNode route(Req r) throws IOException {
        String p = r.path, m = r.method;
        String[] g;
        if (p.equals("/api/v1/access_token")) return token(r);
        if (p.startsWith("/api/v1/authorize")) {
            authorize(r);
            return null;
        }
        if (p.equals("/preview.png")) {
            send(r.ex, 200, Files.readAllBytes(new File(dir, "preview.png").toPath()), "image/png");
            return null;
        }
        String h = r.header("Authorization");
        String who = h != null && h.toLowerCase().startsWith("bearer ") ? access.get(h.substring(7).trim()) : null;
        if (who == null) throw fail(401, "Unauthorized");
        User me = users.get(who);
        if (p.equals("/api/v1/me")) return userData(need(me), me);
        if (p.equals("/api/v1/me/prefs")) {
            if (m.equals("PATCH") && r.body != null) need(me).prefs.setAll((ObjectNode) r.body);
            return need(me).prefs;
        }
        if ((g = m("/api/v1/me/friends/([^/]+)", p)) != null) {
            User f = user(g[0]);
            if (m.equals("DELETE")) {
                need(me).friends.remove(f.name.toLowerCase());
                send(r.ex, 204, new byte[0], null);
                return null;
            }
            need(me).friends.add(f.name.toLowerCase());
            return obj().put("date", System.currentTimeMillis() / 1000).put("name", f.name).put("id", "t2_" + f.id);
        }
        if ((g = m("/api/v1/user/([^/]+)/trophies", p)) != null) {
            ArrayNode a = M.createArrayNode();
            for (JsonNode t : user(g[0]).trophies) a.add(wrap("t6", t));
            ObjectNode d = obj();
            d.set("trophies", a);
            return wrap("TrophyList", d);
        }
        if ((g = m("/r/([^/]+)/about", p)) != null) return wrap("t5", subData(sub(g[0]), me));
        if ((g = m("/user/([^/]+)/about", p)) != null) return wrap("t2", userData(user(g[0]), me));
        if ((g = m("/user/([^/]+)/([a-z]+)", p)) != null) return page(find(userFilter(user(g[0]), g[1])), r, me);
        if (p.equals("/subreddits/search")) {
            // Matches only a case-insensitive substring of the subreddit name, while reddit's
            // subreddit search is not limited to the name.
            String q = r.p("q", "").toLowerCase();
            return page(subs.values().stream().filter(s -> s.sr.toLowerCase().contains(q)).collect(Collectors.toList()), r, me);
        }
        if (p.equals("/subreddits/mine/subscriber")) {
            User u = need(me);
            return page(subs.values().stream().filter(s -> u.subs.contains(s.sr.toLowerCase())).collect(Collectors.toList()), r, me);
        }
        if ((g = m("/comments/([a-z0-9]+)(?:/.*)?", p)) != null) return comments(r, thing("t3_" + g[0]), me);
        // Gilding here only increments the count, while reddit charges the caller for it.
        if ((g = m("/api/v1/gold/gild/([a-z0-9_]+)", p)) != null) {
            need(me);
            thing(g[0]).gilded++;
            return obj();
        }
        if (p.startsWith("/api/")) return post(r, p.substring(5), need(me));
        if ((g = m("(?:/r/([^/]+))?(?:/hot)?", p)) != null) return page(find(postFilter(g[0], me)), r, me);
        throw fail(404, "Not Found");
    }

    JsonNode post(Req r, String action, User me) {
        switch (action) {
            case "vote": {
                Thing t = thing(r.p("id", ""));
                int dir = Integer.parseInt(r.p("dir", "0"));
                if (dir == 0) me.votes.remove(t.name());
                else me.votes.put(t.name(), dir);
                return obj();
            }
            case "save":
                me.saved.add(thing(r.p("id", "")).name());
                return obj();
            case "unsave":
                me.saved.remove(thing(r.p("id", "")).name());
                return obj();
            case "subscribe": {
                Sub s = sub(r.p("sr_name", ""));
                boolean on = r.p("action", "").equals("sub");
                if (on ? me.subs.add(s.sr.toLowerCase()) : me.subs.remove(s.sr.toLowerCase())) s.subscribers += on ? 1 : -1;
                return obj();
            }
            case "comment": {
                Thing parent = thing(r.p("thing_id", ""));
                String text = r.p("text", "");
                if (text.trim().isEmpty()) return errors("NO_TEXT", "we need something here", "text");
                Thing c = create("t1", me, parent.sub);
                c.text = text;
                c.parent = parent.name();
                c.link = parent.link == null ? parent.name() : parent.link;
                ObjectNode d = obj(), j = obj();
                d.set("things", M.createArrayNode().add(wrap("t1", data(c, me))));
                j.set("errors", M.createArrayNode());
                j.set("data", d);
                return obj().set("json", j);
            }
            case "submit": {
                String title = r.p("title", ""), kind = r.p("kind", "self"), url = r.p("url", "");
                if (title.trim().isEmpty()) return errors("NO_TEXT", "we need something here", "title");
                Sub s = subs.get(r.p("sr", "").toLowerCase());
                if (s == null) return errors("SUBREDDIT_NOEXIST", "that subreddit doesn't exist", "sr");
                if (kind.equals("link") && url.isEmpty()) return errors("NO_URL", "a url is required", "url");
                Thing t = create("t3", me, s.sr.toLowerCase());
                t.title = title;
                t.text = kind.equals("link") ? "" : r.p("text", "");
                t.url = kind.equals("link") ? url : null;
                ObjectNode j = obj();
                j.set("errors", M.createArrayNode());
                j.set("data", obj().put("id", t.id).put("name", t.name()).put("url", WWW + permalink(t)));
                return obj().set("json", j);
            }
            default:
                throw fail(404, "Not Found");
        }
    }

    Thing create(String kind, User me, String sub) {
        Thing t = new Thing();
        t.kind = kind;
        t.id = newId();
        t.author = me.name;
        t.sub = sub;
        t.created = System.currentTimeMillis();
        t.score = 0;
        me.votes.put(t.name(), 1);
        things.put(t.name(), t);
        return t;
    }

    static JsonNode errors(String code, String msg, String field) {
        ObjectNode j = obj();
        j.set("errors", M.createArrayNode().add(M.createArrayNode().add(code).add(msg).add(field)));
        return obj().set("json", j);
    }

    /**
     * Redirects at once with no consent page. It grants the user named by the user parameter, or
     * else the first seeded user. deny=1 gives the same error=access_denied redirect that reddit
     * sends when a user declines.
     */
    void authorize(Req r) throws IOException {
        String uri = r.p("redirect_uri", ""), q = "state=" + URLEncoder.encode(r.p("state", ""), "UTF-8");
        if (r.p("deny", "").equals("1")) q += "&error=access_denied";
        else {
            String u = r.p.containsKey("user") ? user(r.p("user", "")).name : users.values().iterator().next().name;
            String code = token();
            codes.put(code, new String[]{u, r.p("scope", "").replace(',', ' ')});
            q += "&code=" + code;
        }
        r.ex.getResponseHeaders().set("Location", uri + (uri.contains("?") ? "&" : "?") + q);
        send(r.ex, 302, new byte[0], null);
    }

    JsonNode token(Req r) {
        String a = r.header("Authorization"), id = "";
        // Only the client id from the Basic header is checked. The secret is ignored, while reddit
        // rejects a wrong secret. An empty client_id in the seed accepts any non-empty id.
        if (a != null && a.startsWith("Basic ")) id = new String(Base64.getDecoder().decode(a.substring(6).trim()), UTF_8).split(":", 2)[0];
        String bad = obj().put("error", "invalid_grant").toString();
        if (id.isEmpty() || !clientId.isEmpty() && !clientId.equals(id)) throw new Fail(401, bad);
        // The installed_client grant is accepted without the device_id that reddit requires. Its
        // token maps to the empty user name and scope *, so every endpoint that needs a user then
        // answers 403.
        String grant = r.p("grant_type", "");
        String[] who;
        if (grant.equals("authorization_code")) who = codes.remove(r.p("code", ""));
        else if (grant.equals("refresh_token")) who = refresh.get(r.p("refresh_token", ""));
        else if (grant.endsWith("/grants/installed_client")) who = new String[]{"", "*"};
        else throw new Fail(400, obj().put("error", "unsupported_grant_type").toString());
        if (who == null) throw new Fail(400, bad);
        String t = token();
        // Access tokens are never expired or removed here, although expires_in reports 3600
        // seconds as reddit does.
        access.put(t, who[0].toLowerCase());
        ObjectNode o = obj().put("access_token", t).put("token_type", "bearer").put("expires_in", 3600).put("scope", who[1]);
        // A refresh token is issued for every authorization code, while reddit issues one only
        // when duration=permanent was requested.
        if (grant.equals("authorization_code")) {
            String rt = token();
            refresh.put(rt, who);
            o.put("refresh_token", rt);
        }
        return o;
    }

    static ObjectNode obj() { return M.createObjectNode(); }

    static ObjectNode wrap(String kind, JsonNode data) {
        ObjectNode o = obj().put("kind", kind);
        o.set("data", data);
        return o;
    }

    static ObjectNode listing(ArrayNode kids, String after) {
        ObjectNode d = obj();
        d.set("children", kids);
        d.put("after", after);
        d.putNull("before");
        return wrap("Listing", d);
    }

    User need(User me) {
        if (me == null) throw fail(403, "Forbidden");
        return me;
    }

    User user(String name) {
        User u = users.get(name.toLowerCase());
        if (u == null) throw fail(404, "Not Found");
        return u;
    }

    Sub sub(String name) {
        Sub s = subs.get(name.toLowerCase());
        if (s == null) throw fail(404, "Not Found");
        return s;
    }

    Thing thing(String fullname) {
        Thing t = things.get(fullname);
        if (t == null) throw fail(404, "Not Found");
        return t;
    }

    /**
     * Sorts newest first. /hot and every other listing here use this order instead of reddit's
     * ranking by score and age.
     */
    List<Thing> find(Predicate<Thing> f) {
        return things.values().stream().filter(f).sorted(Comparator.comparingLong((Thing t) -> -t.created)).collect(Collectors.toList());
    }

    Predicate<Thing> postFilter(String name, User me) {
        String n = name == null ? "" : name.toLowerCase();
        Set<String> set = new HashSet<>(Arrays.asList(n.split("\\+")));
        Predicate<Thing> f = n.isEmpty() ? (me == null ? t -> true : t -> me.subs.contains(t.sub))
                : n.equals("all") || n.equals("popular") ? t -> true
                : n.equals("friends") ? t -> me != null && me.friends.contains(t.author.toLowerCase())
                : t -> set.contains(t.sub);
        return f.and(t -> t.kind.equals("t3"));
    }

    /**
     * There is no owner check. Any signed-in user can read another user's saved, upvoted and
     * downvoted lists, while reddit shows saved items only to their owner.
     */
    Predicate<Thing> userFilter(User u, String where) {
        switch (where) {
            case "overview": return t -> t.author.equals(u.name);
            case "submitted": return t -> t.author.equals(u.name) && t.kind.equals("t3");
            case "comments": return t -> t.author.equals(u.name) && t.kind.equals("t1");
            case "saved": return t -> u.saved.contains(t.name());
            case "upvoted": return t -> Integer.valueOf(1).equals(u.votes.get(t.name()));
            case "downvoted": return t -> Integer.valueOf(-1).equals(u.votes.get(t.name()));
            default: throw fail(404, "Not Found");
        }
    }

    ObjectNode page(List<? extends Item> all, Req r, User me) {
        int limit = Math.min(100, Integer.parseInt(r.p("limit", "25"))), from = 0;
        String after = r.p("after", "");
        for (int i = 0; i < all.size(); i++) if (all.get(i).name().equals(after)) from = i + 1;
        int to = Math.min(all.size(), from + limit);
        ArrayNode kids = M.createArrayNode();
        for (Item i : all.subList(from, to)) kids.add(i instanceof Sub ? wrap("t5", subData((Sub) i, me)) : wrap(i.kind, data((Thing) i, me)));
        return listing(kids, to < all.size() ? all.get(to - 1).name() : null);
    }

    JsonNode comments(Req r, Thing post, User me) {
        int depth = Integer.parseInt(r.p("depth", "100"));
        List<Thing> path = new ArrayList<>();
        String focus = r.p("comment", "");
        if (!focus.isEmpty()) {
            path.add(thing("t1_" + focus));
            for (int c = Integer.parseInt(r.p("context", "0")); c > 0 && path.get(0).parent.startsWith("t1_"); c--)
                path.add(0, things.get(path.get(0).parent));
        }
        ArrayNode tops = M.createArrayNode();
        if (depth > 0) for (Thing t : path.isEmpty() ? children(post) : path.subList(0, 1)) tops.add(node(t, 0, depth, path, me));
        return M.createArrayNode().add(listing(M.createArrayNode().add(wrap("t3", data(post, me))), null)).add(listing(tops, null));
    }

    /**
     * Returns the whole tree down to depth and never emits "more" children, while reddit cuts
     * large threads with "more" placeholders.
     */
    ObjectNode node(Thing t, int level, int depth, List<Thing> path, User me) {
        ObjectNode d = data(t, me);
        List<Thing> kids = level + 1 < path.size() ? path.subList(level + 1, level + 2) : children(t);
        if (level + 1 < depth && !kids.isEmpty()) {
            ArrayNode a = M.createArrayNode();
            for (Thing k : kids) a.add(node(k, level + 1, depth, path, me));
            d.set("replies", listing(a, null));
        }
        return wrap("t1", d);
    }

    List<Thing> children(Thing t) {
        return find(c -> t.name().equals(c.parent));
    }

    int score(Thing t) {
        int s = t.score;
        for (User u : users.values()) s += u.votes.getOrDefault(t.name(), 0);
        return s;
    }

    static String slug(String title) {
        String s = title.toLowerCase().replaceAll("[^a-z0-9]+", "_").replaceAll("^_|_$", "");
        return s.substring(0, Math.min(50, s.length()));
    }

    /** The post a thing belongs to: itself for a post, its link for a comment. */
    Thing post(Thing t) {
        return t.link == null ? t : things.get(t.link);
    }

    String permalink(Thing t) {
        Thing post = post(t);
        return "/r/" + subs.get(t.sub).sr + "/comments/" + post.id + "/" + slug(post.title) + "/" + (t == post ? "" : t.id + "/");
    }

    static String html(String md) {
        String h = "<div class=\"md\">" + HtmlRenderer.builder().build().render(Parser.builder().build().parse(md)) + "</div>";
        return h.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    ObjectNode data(Thing t, User me) {
        Sub s = subs.get(t.sub);
        String fn = t.name();
        Integer v = me == null ? null : me.votes.get(fn);
        ObjectNode d = obj().put("id", t.id).put("name", fn).put("author", t.author).put("subreddit", s.sr)
                .put("score", score(t)).put("gilded", t.gilded)
                .put("created_utc", t.created / 1000).put("saved", me != null && me.saved.contains(fn))
                .put("archived", post(t).created < System.currentTimeMillis() - ARCHIVE_AGE).put("likes", v == null || v == 0 ? null : v > 0);
        if (t.kind.equals("t1")) {
            return d.put("body", t.text).put("link_title", things.get(t.link).title).put("replies", "")
                    .put("author_flair_text", users.get(t.author.toLowerCase()).flair.path(t.sub).textValue());
        }
        boolean self = t.url == null;
        d.put("title", t.title).put("is_self", self).put("url", self ? WWW + permalink(t) : t.url)
                .put("selftext", t.text).put("selftext_html", self && !t.text.isEmpty() ? html(t.text) : null)
                .put("num_comments", find(c -> fn.equals(c.link)).size()).put("over_18", t.nsfw);
        if (t.preview != null) {
            ObjectNode img = obj();
            img.set("source", t.preview);
            ObjectNode pv = obj();
            pv.set("images", M.createArrayNode().add(img));
            d.set("preview", pv);
        }
        return d;
    }

    ObjectNode subData(Sub s, User me) {
        return obj().put("id", s.id).put("name", s.name()).put("display_name", s.sr).put("title", s.title)
                .put("subscribers", s.subscribers).put("user_is_subscriber", me != null && me.subs.contains(s.sr.toLowerCase()));
    }

    ObjectNode userData(User u, User me) {
        return obj().put("id", u.id).put("name", u.name).put("link_karma", u.linkKarma).put("comment_karma", u.commentKarma)
                .put("is_friend", me != null && me.friends.contains(u.name.toLowerCase()));
    }
}
