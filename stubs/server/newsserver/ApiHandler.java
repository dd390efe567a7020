/*
 * Stand-in for the news portal's JSON/XML API server (api.ApiService), which is not available here:
 * part of the local NewsServer, its answers computed from the data set in stubs/server/data.
 */
package newsserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The JSON/XML API of the new screens (api.ApiService), under /api/, computed from the data set:
 * articles.json (articles and videos, category "Vidéos"), home.json (which nids are breaking,
 * focus, special edition - sent only while NewsServer.withSpecialEdition(true)), tvprogram.json, comments.json, users.json and images/. Posted comments
 * and reports are kept in memory for the life of the server.
 */
class ApiHandler implements HttpHandler {

    static final int PAGE_SIZE = 5;
    static final int COMMENT_PAGE_SIZE = 20;
    static final int COMMENT_MAX_LENGTH = 1000;
    static final String VIDEOS = "Vidéos";

    private final List<JsonObject> comments = new CopyOnWriteArrayList<>();
    private final Set<String> reports = new HashSet<>();
    private final AtomicInteger nextCommentId = new AtomicInteger(900);
    volatile boolean specialEditionLive;
    volatile String[] focusNids;

    ApiHandler() throws IOException {
        for (JsonElement c : array("comments.json")) comments.add(c.getAsJsonObject());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/api/".length()).split("/");
        Map<String, String> params = params(exchange);
        String base = "http://127.0.0.1:" + exchange.getLocalAddress().getPort();
        switch (path[0]) {
            case "home": json(exchange, base, home()); return;
            case "articles": json(exchange, base, page("articles", false, params)); return;
            case "videos": json(exchange, base, page("videos", true, params)); return;
            case "tvprogram": {
                JsonObject o = new JsonObject();
                o.add("tvprogram", array("tvprogram.json"));
                json(exchange, base, o);
                return;
            }
            case "article": {
                JsonObject a = path.length > 1 ? article(path[1]) : null;
                if (a == null) break;
                JsonObject o = new JsonObject();
                o.add("article", a);
                json(exchange, base, o);
                return;
            }
            case "comments":
                if (path.length > 2) { xml(exchange, comments(path[1], Integer.parseInt(path[2]))); return; }
                break;
            case "addcomment": xml(exchange, status(addComment(params))); return;
            case "alertmoderator": xml(exchange, status(report(params))); return;
            case "login": xml(exchange, login(params)); return;
            case "image": {
                File f = new File(NewsServer.DATA, "images/" + new File(path[1]).getName());
                if (!f.isFile()) break;
                byte[] bytes = Files.readAllBytes(f.toPath());
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) { out.write(bytes); }
                return;
            }
        }
        NewsServer.send(exchange, 404, "text/plain", "unknown path");
    }

    // --- JSON answers

    private JsonObject home() throws IOException {
        JsonObject home = JsonParser.parseString(NewsServer.read("home.json")).getAsJsonObject();
        if (focusNids != null) home.add("focusnews", new Gson().toJsonTree(focusNids));
        JsonObject o = new JsonObject();
        o.add("breakingnews", article(home.get("breakingnews").getAsString()));
        JsonArray focus = new JsonArray();
        for (JsonElement nid : home.getAsJsonArray("focusnews")) focus.add(article(nid.getAsString()));
        o.add("focusnews", focus);
        o.add("specialedition", specialEditionLive ? article(home.get("specialedition").getAsString()) : null);
        return o;
    }

    /** Articles (or videos), newest first, PAGE_SIZE a page; page 0 when no page is given. */
    private JsonObject page(String key, boolean videos, Map<String, String> params) throws IOException {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject a : articles()) {
            if (VIDEOS.equals(a.get("categorie").getAsString()) == videos) items.add(a);
        }
        items.sort((a, b) -> Long.compare(b.get("publication_date").getAsLong(), a.get("publication_date").getAsLong()));
        int page = Integer.parseInt(params.getOrDefault("page", "0"));
        JsonArray out = new JsonArray();
        for (int i = page * PAGE_SIZE; i < Math.min(items.size(), (page + 1) * PAGE_SIZE); i++) out.add(items.get(i));
        JsonObject o = new JsonObject();
        o.add(key, out);
        return o;
    }

    private JsonObject article(String nid) throws IOException {
        for (JsonObject a : articles()) {
            if (a.get("nid").getAsString().equals(nid)) return a;
        }
        return null;
    }

    /**
     * The data set's articles, each with its current comment count and its related news: the data
     * lists their nids, the answer carries those articles (without their own related news).
     */
    private List<JsonObject> articles() throws IOException {
        List<JsonObject> list = new ArrayList<>();
        Map<String, JsonObject> plain = new HashMap<>();
        for (JsonElement e : array("articles.json")) {
            JsonObject a = e.getAsJsonObject();
            a.addProperty("comments_count", String.valueOf(commentsOf(a.get("nid").getAsString()).size()));
            list.add(a);
            JsonObject copy = a.deepCopy();
            copy.remove("related_news");
            plain.put(a.get("nid").getAsString(), copy);
        }
        for (JsonObject a : list) {
            JsonArray related = new JsonArray();
            for (JsonElement nid : a.getAsJsonArray("related_news")) related.add(plain.get(nid.getAsString()));
            a.add("related_news", related);
        }
        return list;
    }

    private static JsonArray array(String name) throws IOException {
        return JsonParser.parseString(NewsServer.read(name)).getAsJsonArray();
    }

    // --- comments, reports, login (XML)

    private List<JsonObject> commentsOf(String nid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : comments) if (c.get("articleId").getAsString().equals(nid)) list.add(c);
        return list;
    }

    private String comments(String nid, int offset) {
        List<JsonObject> list = commentsOf(nid);
        StringBuilder xml = new StringBuilder("<comments>");
        for (int i = offset; i < Math.min(list.size(), offset + COMMENT_PAGE_SIZE); i++) {
            JsonObject c = list.get(i);
            xml.append("<comment>");
            for (String f : new String[]{"id", "date", "reaction", "author", "description", "idPlatform"}) {
                xml.append('<').append(f).append('>').append(escape(c.get(f).getAsString())).append("</").append(f).append('>');
            }
            xml.append("</comment>");
        }
        return xml.append("</comments>").toString();
    }

    /** "3" empty text, "4" longer than COMMENT_MAX_LENGTH, "1" stored (a reply keeps the id it answers). */
    private String addComment(Map<String, String> p) throws IOException {
        String text = p.getOrDefault("description", "").trim();
        if (text.isEmpty()) return "3";
        if (text.length() > COMMENT_MAX_LENGTH) return "4";
        if (article(p.getOrDefault("id", "")) == null) return "2";
        JsonObject c = new JsonObject();
        c.addProperty("id", String.valueOf(nextCommentId.incrementAndGet()));
        c.addProperty("articleId", p.get("id"));
        c.addProperty("author", p.getOrDefault("author", ""));
        c.addProperty("date", new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH).format(new Date()));
        c.addProperty("description", text);
        c.addProperty("reaction", p.getOrDefault("idComment", "0"));
        c.addProperty("idPlatform", "1");
        comments.add(c);
        return "1";
    }

    /** "3" no session or unknown comment, "2" already reported with this session, "4" saved. */
    private synchronized String report(Map<String, String> p) {
        String id = p.getOrDefault("id", ""), token = p.getOrDefault("token", "");
        boolean known = false;
        for (JsonObject c : comments) known |= c.get("id").getAsString().equals(id);
        if (token.isEmpty() || !known) return "3";
        return reports.add(token + "/" + id) ? "4" : "2";
    }

    /** "2" unknown login, "3" wrong password (MD5 hex), "1" with the user's token. */
    private String login(Map<String, String> p) throws IOException {
        for (JsonElement e : array("users.json")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("login").getAsString().equalsIgnoreCase(p.getOrDefault("login", ""))) {
                if (!u.get("password_md5").getAsString().equals(p.getOrDefault("password", ""))) return status("3");
                return "<response><status>1</status><token>" + escape(u.get("token").getAsString()) + "</token></response>";
            }
        }
        return status("2");
    }

    private static String status(String status) {
        return "<response><status>" + status + "</status></response>";
    }

    // --- plumbing

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) params.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static void json(HttpExchange exchange, String base, JsonObject body) throws IOException {
        NewsServer.send(exchange, 200, "application/json", new Gson().toJson(body).replace("{server}", base));
    }

    private static void xml(HttpExchange exchange, String body) throws IOException {
        NewsServer.send(exchange, 200, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
