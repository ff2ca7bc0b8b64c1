// Stands in for the app's servers (k12yuwen API, handwriting, dictvoice, update check, logs, feedback, NPS, sign-in, speech assessment, offline dictionaries).
package com.youdao.hanyu.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Listens on loopback at the ports the app's URLs name: 80 and 443 for the production hosts,
 * 21001/22001 for the test hosts, 12020 for the voice cache host, 8080 for the classical full-text search. The JVM's hosts file
 * (stubs/server/hosts) maps the host names to 127.0.0.1.
 */
public final class ReplacementServer {
    static final int[] HTTP_PORTS = {80, 21001, 22001, 12020, 8080};
    static final int HTTPS_PORT = 443;
    private static final int PAGE = 10;

    private static ReplacementServer running;

    private final ShippedData data;
    private final String heldVersion;
    private final List<HttpServer> servers = new ArrayList<>();
    /** what the app posted: click logs, feedback, NPS scores */
    final List<Map<String, String>> logs = new CopyOnWriteArrayList<>();
    final List<Map<String, String>> feedback = new CopyOnWriteArrayList<>();
    final List<Map<String, String>> nps = new CopyOnWriteArrayList<>();
    /** favourites per user: key to type, and profiles per user id */
    final Map<String, Map<String, String>> favorites = new ConcurrentHashMap<>();
    final Map<String, Map<String, Object>> users = new ConcurrentHashMap<>();

    private ReplacementServer(ShippedData data, String heldVersion) {
        this.data = data;
        this.heldVersion = heldVersion;
    }

    /** Starts the server once (later calls return the running one); assets from -Dreplacement.assets or src/main/assets. */
    public static synchronized ReplacementServer start() throws IOException {
        if (running != null) return running;
        Path assets = Paths.get(System.getProperty("replacement.assets", "src/main/assets"));
        ReplacementServer s = new ReplacementServer(new ShippedData(assets), System.getProperty("replacement.version", "1.0"));
        try {
            InetAddress lo = InetAddress.getLoopbackAddress();
            for (int port : HTTP_PORTS) s.servers.add(HttpServer.create(new InetSocketAddress(lo, port), 50));
            HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, HTTPS_PORT), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(tls()));
            s.servers.add(https);
        } catch (IOException e) {
            for (HttpServer h : s.servers) h.stop(0);
            throw e;
        }
        for (HttpServer h : s.servers) {
            h.createContext("/", s::handle);
            h.setExecutor(Executors.newCachedThreadPool());
            h.start();
        }
        running = s;
        return s;
    }

    public static synchronized void stop() {
        if (running == null) return;
        for (HttpServer h : running.servers) h.stop(0);
        running = null;
    }

    private static SSLContext tls() throws IOException {
        try {
            Path p = Paths.get(System.getProperty("replacement.keystore", "stubs/server/replacement-key.p12"));
            char[] pw = "replacement".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(p)) {
                ks.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext c = SSLContext.getInstance("TLS");
            c.init(kmf.getKeyManagers(), null, null);
            return c;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> q = params(ex);
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/k12yuwen-ocr/") || path.equals("/k12yuwen/ocr/cropUpload.v")) {
                json(ex, ocr(filePart((byte[]) ex.getAttribute("body"), ex.getRequestHeaders().getFirst("Content-Type"))));
            } else if (path.startsWith("/k12yuwen/")) {
                k12yuwen(ex, path.substring("/k12yuwen/".length()), q);
            } else if (path.startsWith("/k12dict/offlineDict/")) {
                offlineDict(ex, path.substring("/k12dict/offlineDict/".length()));
            } else if (path.equals("/handwrite")) {
                text(ex, handwrite(q), "text/plain");
            } else if (path.equals("/dictvoice")) {
                if ("remove".equals(q.get("method"))) json(ex, Json.map("err", 0L, "msg", "ok", "removed", q.get("audio")));
                else send(ex, 200, "audio/wav", voice(q.getOrDefault("word", "")));
            } else if (path.startsWith("/hanyu/download")) {
                download(ex, q);
            } else if (path.startsWith("/hanyu/ctlog")) {
                logs.add(q);
                json(ex, Json.map("err", 0L, "msg", "ok", "count", (long) logs.size()));
            } else if (path.startsWith("/hanyu/nps")) {
                nps.add(q);
                json(ex, Json.map("err", 0L, "msg", "ok", "nps", q.get("nps")));
            } else if (path.equals("/jsonsearch")) {
                json(ex, jsonsearch(q.getOrDefault("q", "")));
            } else if (path.startsWith("/hanyu/baike")) {
                baike(ex, q.getOrDefault("q", ""));
            } else if (path.startsWith("/feedback/open/feedback/add")) {
                feedback.add(q);
                json(ex, Json.map("err", 0L, "msg", "ok", "count", (long) feedback.size()));
            } else if (path.equals("/assess_api")) {
                json(ex, assess(q.getOrDefault("ref", ""), ex.getAttribute("body")));
            } else if (path.equals("/stream_assess_api")) {
                streamAssess(ex, q);
            } else if (path.startsWith("/services/")) {
                urs(ex, path.substring("/services/".length()), q);
            } else if (path.startsWith("/ximalaya/") && path.endsWith(".wav")) {
                send(ex, 200, "audio/wav", voice(path.replaceAll("\\D", "")));
            } else if (path.endsWith(".png")) {
                send(ex, 200, "image/png", PNG);
            } else if (path.endsWith(".apk")) {
                send(ex, 404, "text/plain", "no package here".getBytes(StandardCharsets.UTF_8));
            } else {
                text(ex, "<html><head><meta charset=\"utf-8\"><title>" + host + "</title></head><body>" + host + path + "</body></html>", "text/html");
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void k12yuwen(HttpExchange ex, String api, Map<String, String> q) throws IOException {
        String key = q.getOrDefault("q", "");
        switch (api) {
            case "search.v":
            case "searchOnline.v":
                json(ex, search(key, q.containsKey("types") ? q.get("types") : q.getOrDefault("type", "")));
                break;
            case "suggest.v":
                json(ex, suggest(key, q.getOrDefault("types", ""), page(q), q.getOrDefault("edition", "")));
                break;
            case "sresult.v":
                json(ex, sresult(key, q.getOrDefault("type", ""), page(q)));
                break;
            case "typo.v":
                json(ex, Json.map("q", key, "typos", typos(key)));
                break;
            case "dailyIdiom.v":
                json(ex, data.idioms);
                break;
            case "classical/senextract.v":
                json(ex, sentences(q.getOrDefault("name", key)));
                break;
            case "search/classicalTitleKey.v":
                json(ex, titleKey(key));
                break;
            case "login/urs.v":
                if (!ursToken(q.getOrDefault("email", ""), q.getOrDefault("id", "")).equals(q.get("token"))) json(ex, Json.map("err", 1L, "msg", "bad token"));
                else json(ex, login("urs_" + q.getOrDefault("email", ""), q.getOrDefault("email", "")));
                break;
            case "login/oauth.v":
                json(ex, login(q.getOrDefault("type", "") + "_" + q.getOrDefault("openid", ""), q.getOrDefault("type", "") + "用户"));
                break;
            case "user/updateNickname.v":
            case "user/updateAvatar.v":
                json(ex, updateUser(q));
                break;
            case "favorites/add.v":
            case "favorites/delete.v":
            case "favorites/get.v":
                json(ex, favorites(api, q));
                break;
            case "article/getLatestArticleList.v":
                json(ex, Json.map("err", 0L, "val", articles(q.get("type"), 0, size(q))));
                break;
            case "article/getArticleList.v":
                json(ex, Json.map("err", 0L, "val", articles(q.get("type"), (int) num(q.get("pos"), 0), size(q))));
                break;
            case "article/getArticle.v": {
                List<Object> one = articles(null, (int) num(q.get("id"), 1) - 1, 1);
                json(ex, one.isEmpty() ? Json.map("err", 1L, "msg", "no article") : Json.map("err", 0L, "val", one.get(0)));
                break;
            }
            case "article/page.v":
                text(ex, articlePage((int) num(q.get("id"), 1)), "text/html");
                break;
            case "html/recite.html":
                text(ex, "<html><head><meta charset=\"utf-8\"></head><body>" + esc(q.getOrDefault("title", "背诵")) + " " + esc(q.getOrDefault("score", "")) + "</body></html>", "text/html");
                break;
            default:
                send(ex, 404, "application/json", Json.write(Json.map("err", 404L, "msg", "unknown " + api)).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- k12yuwen answers

    /** One entry per requested type that the shipped data holds for q. */
    Map<String, Object> search(String q, String types) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("q", q);
        for (String t : types.split(",")) {
            t = t.trim();
            if (t.isEmpty()) continue;
            Object v = lookup(q, t);
            if (v != null) out.put(t, v);
        }
        return out;
    }

    private Object lookup(String q, String type) {
        Object shipped = data.cache(type).get(q);
        if (shipped != null) return shipped;
        Map<String, Object> c = data.chars.get(q);
        Map<String, Object> w = data.words.get(q);
        switch (type) {
            case "wordBasic":
                if (c == null || !flag(c.get("hasModern"))) return null;
                Map<String, Object> basic = Json.map("word", q, "phones", phones(c.get("modernPhones")),
                        "totalStrokes", c.get("totalStrokes"), "radical", c.get("radical"), "wordStruct", c.get("wordStruct"),
                        "zhHants", Json.parse(Json.str(c.get("zhHants"))), "relatedWords", related(q));
                if (c.get("strokes") != null) basic.put("strokes", Json.map("stroke", c.get("strokes")));
                return basic;
            case "ancientWord":
                return c == null || !flag(c.get("hasClassical")) ? null : Json.map("word", q, "phones", phones(c.get("classicalPhones")));
            case "wordsBasic":
                return w == null || !flag(w.get("hasModern")) ? null : Json.map("words", q, "phones", phones(w.get("modernPhones")));
            case "ancientWords":
                return w == null || !flag(w.get("hasClassical")) ? null : Json.map("words", q, "phones", phones(w.get("classicalPhones")));
            case "idiom":
                for (Map<String, Object> i : data.idioms) if (q.equals(i.get("idiom"))) return i;
                return null;
            case "baike":
                return baikeOf(q);
            case "classical": {
                // the older screens' shape (as cache/classical_<key>.json), built from the text's classical3_0 data
                Map<String, Object> d = Json.obj(data.cache("classical3_0").get(q));
                if (d == null) return null;
                List<Object> lines = new ArrayList<>();
                for (Object p : Json.arr(d.get("pretty"))) lines.add(Json.obj(p).get("text"));
                return Json.map("title", d.get("title"), "author", d.get("author"), "dynasty", d.get("dynasty"), "text", lines);
            }
            case "classicalHint":
            case "classicalHint3_0": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> t : data.texts) {
                    String orig = Json.str(t.get("orig"));
                    int at = orig.indexOf(q);
                    if (at < 0 || "classical".equals(t.get("type"))) continue;
                    int from = Math.max(0, orig.lastIndexOf('。', at) + 1), to = orig.indexOf('。', at);
                    list.add(Json.map("search", t.get("key"), "type", t.get("type"), "title", t.get("title"), "author", t.get("author"),
                            "dynasty", t.get("dynasty"), "shortCut", orig.substring(from, to < 0 ? orig.length() : to + 1)));
                }
                return list.isEmpty() ? null : list;
            }
            default:
                return null;
        }
    }

    /** Search over the shipped texts, one row a title: a hit in the text highlighted with the number of its sentence, else a hit in the title. */
    private Map<String, Object> jsonsearch(String q) {
        List<Object> results = new ArrayList<>();
        Set<String> seen = new java.util.HashSet<>();
        for (Map<String, Object> t : data.texts) {
            String orig = Json.str(t.get("orig")), title = Json.str(t.get("title"));
            int at = q.isEmpty() ? -1 : orig.indexOf(q);
            if ((at < 0 && (q.isEmpty() || !title.contains(q))) || !seen.add(title)) continue;
            long paragraph = at < 0 ? 0 : orig.substring(0, at).chars().filter(c -> c == '。').count();
            results.add(Json.map("title", title, "paragraph", paragraph,
                    "orig", at < 0 ? orig : orig.substring(0, at) + "<span class=\"hl\">" + q + "</span>" + orig.substring(at + q.length())));
        }
        return Json.map("q", q, "results", results);
    }

    /** Shipped words that begin with, hold or end with the character. */
    private Map<String, Object> related(String ch) {
        List<Object> first = new ArrayList<>(), middle = new ArrayList<>(), end = new ArrayList<>();
        for (String w : data.words.keySet()) {
            if (w.startsWith(ch)) first.add(w);
            else if (w.endsWith(ch)) end.add(w);
            else if (w.contains(ch)) middle.add(w);
        }
        return Json.map("first", first, "middle", middle, "end", end);
    }

    private Map<String, Object> baikeOf(String q) {
        if (data.cache("baike").get(q) != null) return Json.obj(data.cache("baike").get(q));
        Map<String, Object> a = Json.obj(data.cache("author").get(q));
        if (a != null) return Json.map("word", q, "summarys", Collections.singletonList(Json.map("key", q, "summary", Json.str(a.get("desc")))));
        return null;
    }

    /** Titles, authors and texts whose title, name, pinyin or initials start with or hold q; lessons of the asked edition only. */
    Map<String, Object> suggest(String q, String types, int page, String edition) {
        List<Object> lists = new ArrayList<>();
        boolean actv = "classical".equals(types);
        for (Map<String, Object> t : data.texts) {
            boolean classical = "classical".equals(t.get("type"));
            // the older screens ask for type classical, which the server answers for every classical3_0 text
            if (actv ? !"classical3_0".equals(t.get("type")) : classical) continue;
            if ("textbook".equals(t.get("type")) && !edition.isEmpty() && !edition.equals(t.get("edition"))) continue;
            Map<String, Object> m = matchEntry(q, Json.str(t.get("title")), Json.str(t.get("key")));
            if (m == null) continue;
            m.put("type", actv ? "classical" : t.get("type"));
            m.put("title", t.get("title"));
            m.put("author", t.get("author"));
            m.put("dynasty", t.get("dynasty"));
            if ("textbook".equals(t.get("type"))) m.put("edition", t.get("edition"));
            lists.add(m);
        }
        if (!actv) for (Map<String, Object> a : data.authors) {
            Map<String, Object> m = matchEntry(q, Json.str(a.get("name")), Json.str(a.get("key")));
            if (m == null) continue;
            m.put("type", "author");
            m.put("name", a.get("name"));
            m.put("key", a.get("key"));
            m.put("dynasty", a.get("dynasty"));
            lists.add(m);
        }
        return Json.map("q", q, "page", (long) page, "lists", pageOf(lists, page));
    }

    Map<String, Object> sresult(String q, String type, int page) {
        List<Object> lists = new ArrayList<>();
        if ("author".equals(type)) {
            for (Map<String, Object> a : data.authors) {
                Map<String, Object> m = matchEntry(q, Json.str(a.get("name")), Json.str(a.get("key")));
                if (m == null) continue;
                m.put("name", a.get("name"));
                m.put("key", a.get("key"));
                m.put("dynasty", a.get("dynasty"));
                lists.add(m);
            }
        } else {
            for (Map<String, Object> t : data.texts) {
                if ("classical".equals(t.get("type"))) continue;
                String title = Json.str(t.get("title"));
                String key = Json.str(t.get("key"));
                Map<String, Object> m;
                if ("textbookClassical3Orig".equals(type)) {
                    String orig = Json.str(t.get("orig"));
                    int at = orig.indexOf(q);
                    if (q.isEmpty() || at < 0) continue;
                    m = matchEntry("", title, key);
                    int from = Math.max(0, orig.lastIndexOf('。', at) + 1), to = orig.indexOf('。', at);
                    List<Object> pos = new ArrayList<>();
                    for (int k = 0; k < q.length(); k++) pos.add((long) (at - from + k));
                    m.put("shortCut", orig.substring(from, to < 0 ? orig.length() : to + 1));
                    m.put("highLightSearch", false);
                    m.put("highLightPos", pos);
                } else if ("authorClassical".equals(type)) {
                    if (!q.equals(t.get("authorId")) && !q.equals(t.get("author"))) continue;
                    m = matchEntry("", title, key);
                } else {
                    m = matchEntry(q, title, key);
                    if (m == null) continue;
                }
                m.put("type", t.get("type"));
                m.put("title", title);
                m.put("author", t.get("author"));
                m.put("dynasty", t.get("dynasty"));
                m.put("edition", t.get("edition"));
                lists.add(m);
            }
        }
        return Json.map("q", q, "type", type, "page", (long) page, "lists", pageOf(lists, page));
    }

    /**
     * search (the key the app opens), shortCut (pinyin initials, or the full pinyin it matched), highLightSearch
     * (true: highLightPos index the title; false: they index shortCut) of a title that q matches, or null.
     */
    private Map<String, Object> matchEntry(String q, String title, String key) {
        String pinyin = data.pinyin(title, false), shortCut = data.pinyin(title, true);
        List<Object> pos = new ArrayList<>();
        boolean inTitle = true;
        int at = title.indexOf(q);
        if (q.isEmpty()) {
            at = 0;
        } else if (at >= 0) {
            for (int k = 0; k < q.length(); k++) pos.add((long) (at + k));
        } else {
            String lq = q.toLowerCase();
            if (pinyin.startsWith(lq) && !shortCut.startsWith(lq)) shortCut = pinyin;
            else if (!shortCut.startsWith(lq)) return null;
            inTitle = false;
            for (int k = 0; k < q.length(); k++) pos.add((long) k);
        }
        return Json.map("search", key, "shortCut", shortCut, "highLightSearch", inTitle, "highLightPos", pos);
    }

    private static List<Object> pageOf(List<Object> all, int page) {
        int from = Math.min(all.size(), page * PAGE);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE)));
    }

    /** The shipped entries nearest to q by edit distance, q itself left out. */
    List<Object> typos(String q) {
        Set<String> all = new LinkedHashSet<>(data.chars.keySet());
        all.addAll(data.words.keySet());
        for (Map<String, Object> i : data.idioms) all.add(Json.str(i.get("idiom")));
        for (Map<String, Object> t : data.texts) all.add(Json.str(t.get("title")));
        List<String> near = new ArrayList<>();
        int limit = Math.max(1, q.length() / 2);
        for (String w : all) if (!w.equals(q) && distance(q, w) <= limit) near.add(w);
        near.sort((a, b) -> distance(q, a) - distance(q, b));
        List<Object> out = new ArrayList<>();
        for (String w : near.subList(0, Math.min(5, near.size()))) out.add(Json.map("search", w, "distance", (long) distance(q, w)));
        return out;
    }

    private static int distance(String a, String b) {
        int[] prev = new int[b.length() + 1], cur = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) prev[j] = j;
        for (int i = 1; i <= a.length(); i++) {
            cur[0] = i;
            for (int j = 1; j <= b.length(); j++)
                cur[j] = Math.min(Math.min(cur[j - 1], prev[j]) + 1, prev[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
            int[] t = prev; prev = cur; cur = t;
        }
        return prev[b.length()];
    }

    /** Sentence pairs of a shipped text: its clauses two by two; extract (which half is asked) alternates. */
    private Map<String, Object> sentences(String name) {
        for (Map<String, Object> t : data.texts) {
            if (!name.equals(t.get("key")) && !name.equals(t.get("title"))) continue;
            List<String> clauses = new ArrayList<>();
            for (String s : Json.str(t.get("orig")).split("(?<=[，。！？；：])")) if (!s.trim().isEmpty()) clauses.add(s.trim());
            List<Object> list = new ArrayList<>();
            for (int k = 0; k + 1 < clauses.size(); k += 2)
                list.add(Json.map("sentencelist", List.of(clauses.get(k), clauses.get(k + 1)), "extract", (long) (k / 2 % 2)));
            return Json.map("err", 0L, "title", t.get("title"), "author", t.get("author"), "val", list);
        }
        return Json.map("err", 1L, "msg", "no text " + name, "val", new ArrayList<>());
    }

    private Map<String, Object> titleKey(String q) {
        for (Map<String, Object> t : data.texts)
            if (q.equals(t.get("title"))) return Json.map("err", 0L, "val", Json.map("key", t.get("key"), "type", t.get("type")));
        return Json.map("err", 1L, "msg", "no title " + q);
    }

    private Map<String, Object> login(String id, String nickname) {
        Map<String, Object> u = users.computeIfAbsent(id, k -> new ConcurrentHashMap<>(Json.map("id", k, "nickname", nickname,
                "avatar", "http://static.example/img/avatar_" + Integer.toHexString(k.hashCode()) + ".png")));
        return Json.map("err", 0L, "msg", "ok", "val", u);
    }

    private Map<String, Object> updateUser(Map<String, String> q) {
        Map<String, Object> u = users.get(q.getOrDefault("id", ""));
        if (u == null) return Json.map("err", 1L, "msg", "no user");
        if (q.containsKey("nickname")) u.put("nickname", q.get("nickname"));
        if (q.containsKey("avatar")) u.put("avatar", "http://static.example/img/avatar_" + Integer.toHexString(q.get("avatar").hashCode()) + ".png");
        return Json.map("err", 0L, "msg", "ok", "val", u);
    }

    private Map<String, Object> favorites(String api, Map<String, String> q) {
        String user = q.getOrDefault("user", "");
        if (user.isEmpty()) return Json.map("err", 1L, "msg", "no user");
        Map<String, String> mine = favorites.computeIfAbsent(user, k -> Collections.synchronizedMap(new LinkedHashMap<>()));
        if (api.startsWith("favorites/add")) mine.put(q.getOrDefault("key", ""), q.getOrDefault("type", ""));
        else if (api.startsWith("favorites/delete")) mine.remove(q.getOrDefault("key", ""));
        List<Object> val = new ArrayList<>();
        int id = 0;
        synchronized (mine) {
            for (Map.Entry<String, String> e : mine.entrySet()) val.add(Json.map("id", String.valueOf(++id), "key", e.getKey(), "type", e.getValue()));
        }
        return Json.map("err", 0L, "msg", "ok", "val", val);
    }

    /** The shipped texts as the article set, numbered from 1. */
    private List<Object> articles(String type, int from, int size) {
        List<Object> all = new ArrayList<>();
        for (int k = 0; k < data.texts.size(); k++) {
            Map<String, Object> t = data.texts.get(k);
            String category = category(Json.str(t.get("type")));
            if (type != null && !type.equals(category)) continue;
            all.add(Json.map("id", (long) (k + 1), "type", category, "title", t.get("title"), "img", "http://static.example/img/article.png",
                    "url", "http://dict.youdao.com/k12yuwen/article/page.v?id=" + (k + 1), "favoritesCount", (long) favoriteCount(Json.str(t.get("key")))));
        }
        List<Object> out = new ArrayList<>();
        for (int k = Math.max(0, from); k < Math.min(all.size(), from + size); k++) {
            Json.obj(all.get(k)).put("pos", (long) k);
            out.add(all.get(k));
        }
        return out;
    }

    /** The name of the ancient tab's row (param classical_dataline_2) that holds texts of this type. */
    private String category(String type) {
        for (Object r : Json.arr(data.cache("param").get("classical_dataline_2"))) {
            Map<String, Object> row = Json.obj(r);
            if (type.equals(row.get("type"))) return Json.str(row.get("title"));
            for (Object g : Json.arr(row.getOrDefault("list", new ArrayList<>())))
                for (Object e : Json.arr(Json.obj(g).get("list"))) if (type.equals(Json.obj(e).get("type"))) return Json.str(row.get("title"));
        }
        return type;
    }

    private int favoriteCount(String key) {
        int n = 0;
        for (Map<String, String> m : favorites.values()) if (m.containsKey(key)) n++;
        return n;
    }

    private String articlePage(int id) {
        if (id < 1 || id > data.texts.size()) return "<html><body>no article</body></html>";
        Map<String, Object> t = data.texts.get(id - 1);
        return "<html><head><meta charset=\"utf-8\"><title>" + esc(Json.str(t.get("title"))) + "</title></head><body><h3>"
                + esc(Json.str(t.get("title"))) + "</h3><p>" + esc(Json.str(t.get("dynasty")) + " " + Json.str(t.get("author")))
                + "</p><p>" + esc(Json.str(t.get("orig"))) + "</p></body></html>";
    }

    // ---------------------------------------------------------------- other hosts

    /** Candidates for handwriting: the shipped characters nearest in stroke count to the strokes sent. */
    String handwrite(Map<String, String> q) {
        String d = q.getOrDefault("d", "");
        int strokes = 0;
        for (char c : d.toCharArray()) if (c == '.') strokes++;
        final int n = strokes;
        List<Map<String, Object>> cs = new ArrayList<>(data.chars.values());
        cs.sort((a, b) -> Math.abs(((Long) a.get("totalStrokes")).intValue() - n) - Math.abs(((Long) b.get("totalStrokes")).intValue() - n));
        int want = (int) Math.max(1, num(q.get("n"), cs.size()));
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < Math.min(want, cs.size()); k++) b.append(Json.str(cs.get(k).get("word")));
        return b.toString();
    }

    /** OCR, plainly: one shipped character (in dictionary order) for each dark blob, left to right, on the picture's middle row. */
    private Map<String, Object> ocr(byte[] picture) {
        StringBuilder text = new StringBuilder();
        try {
            java.awt.image.BufferedImage img = picture == null ? null : javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(picture));
            List<String> chars = new ArrayList<>(data.chars.keySet());
            boolean ink = false;
            for (int x = 0; img != null && x < img.getWidth(); x++) {
                int rgb = img.getRGB(x, img.getHeight() / 2);
                boolean dark = ((rgb >> 16 & 255) + (rgb >> 8 & 255) + (rgb & 255)) < 384;
                if (dark && !ink && text.length() < chars.size()) text.append(chars.get(text.length()));
                ink = dark;
            }
        } catch (IOException e) {
            return Json.map("err", 1L, "msg", String.valueOf(e));
        }
        List<Object> result = new ArrayList<>();
        if (text.length() > 0) result.add(Json.map("text", text.toString()));
        return Json.map("err", 0L, "ocr", Json.map("result", result));
    }

    /** The bytes of a multipart body's first file part. */
    private static byte[] filePart(byte[] body, String ct) {
        if (body == null || ct == null || !ct.startsWith("multipart/form-data")) return body;
        byte[] boundary = ("\r\n--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        String all = new String(body, StandardCharsets.ISO_8859_1);
        int head = all.indexOf("filename=");
        if (head < 0) return null;
        int from = all.indexOf("\r\n\r\n", head) + 4;
        int to = all.indexOf(new String(boundary, StandardCharsets.ISO_8859_1), from);
        return java.util.Arrays.copyOfRange(body, from, to < 0 ? body.length : to);
    }

    private void download(HttpExchange ex, Map<String, String> q) throws IOException {
        String method = q.getOrDefault("method", "");
        if ("check".equals(method)) {
            String sent = q.getOrDefault("version", q.getOrDefault("ver", ""));
            json(ex, Json.map("version", heldVersion, "changeLog", "", "vendor", q.getOrDefault("vendor", ""),
                    "update", !sent.isEmpty() && heldVersion.compareTo(sent) > 0));
        } else if ("survey".equals(method)) {
            Map<String, Object> survey = Json.obj(data.cache("param").get("survey"));
            json(ex, survey != null ? survey : Json.map("version", 0L, "url", "", "description", ""));
        } else {
            send(ex, 404, "text/plain", ("no package for " + q.getOrDefault("vendor", "")).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void baike(HttpExchange ex, String q) throws IOException {
        Map<String, Object> b = baikeOf(q);
        json(ex, b == null ? Json.map("rcode", false) : Json.map("rcode", true, "baike_detail", b));
    }

    /** Sentence scoring: a recording with samples is taken as the reference read right (recognition is not rebuilt). */
    private Map<String, Object> assess(String ref, Object body) {
        if (samples((byte[]) body) == 0) return Json.map("ret_code", -1L);
        return Json.map("ret_code", 1L, "result", heard(ref));
    }

    /** Bytes of sound in a WAV after its "data" header; a body that is no WAV counts whole. */
    private static int samples(byte[] audio) {
        if (audio == null) return 0;
        String head = new String(audio, 0, Math.min(audio.length, 128), StandardCharsets.ISO_8859_1);
        if (!head.startsWith("RIFF")) return audio.length;
        int d = head.indexOf("data");
        return d < 0 ? 0 : Math.max(0, audio.length - d - 8);
    }

    /** What the recogniser "heard": each character of the (URL-encoded) reference, scored 0 (right). */
    private static List<Object> heard(String ref) {
        String text = ref;
        for (int k = 0; k < 2 && text.contains("%"); k++) text = URLDecoder.decode(text, StandardCharsets.UTF_8);
        List<Object> result = new ArrayList<>();
        for (int k = 0; k < text.length(); k++) result.add(Json.map("word", text.substring(k, k + 1), "word_score", 0L));
        return result;
    }

    /** Streaming recitations: session id to {reference, "1" once the islast chunk is in, "1" once audio has come}. */
    private final Map<String, String[]> assessSessions = new ConcurrentHashMap<>();

    /**
     * Streaming recitation: idx 0 opens a session (id, cookie); numbered chunks and the islast chunk answer 1000;
     * idx -1 answers 2000 with the final result once the islast chunk is in, 2003 before. What was heard is the
     * reference itself once the session has had audio, else nothing.
     */
    private void streamAssess(HttpExchange ex, Map<String, String> q) throws IOException {
        String idx = q.getOrDefault("idx", ""), id = q.getOrDefault("sessionid", "");
        if ("0".equals(idx)) {
            id = "s" + Long.toHexString(System.nanoTime());
            assessSessions.put(id, new String[]{q.getOrDefault("ref", ""), null, null});
            ex.getResponseHeaders().add("Set-Cookie", "assess=" + id);
        }
        String[] s = assessSessions.get(id);
        if (s == null) {
            json(ex, Json.map("ret_code", 1001L));
            return;
        }
        if ("1".equals(q.get("islast"))) s[1] = "1";
        if (!q.getOrDefault("upload_audio", "").isEmpty()) s[2] = "1";
        String result = Json.write(s[2] != null ? heard(s[0]) : new ArrayList<>());
        if ("-1".equals(idx) && s[1] != null) assessSessions.remove(id);
        if ("-1".equals(idx)) json(ex, Json.map("ret_code", s[1] != null ? 2000L : 2003L, "result", result));
        else json(ex, Json.map("ret_code", 1000L, "sessionid", id, "result", result));
    }

    /**
     * URS sign-in: the handshake gives an id and an AES key (hex, derived from the id); the login
     * decrypts the app's params with that key and answers its username and a token, encrypted the same way.
     */
    private void urs(HttpExchange ex, String api, Map<String, String> q) throws IOException {
        if (api.startsWith("initMobApp")) {
            String id = Integer.toHexString((q.getOrDefault("uniqueID", "") + q.getOrDefault("product", "")).hashCode());
            text(ex, "201\nok\n\nid=" + id + "&key=" + ursKey(id), "text/plain");
            return;
        }
        String id = q.getOrDefault("id", "");
        Map<String, String> login = new LinkedHashMap<>();
        try {
            form(aes(javax.crypto.Cipher.DECRYPT_MODE, ursKey(id), q.getOrDefault("params", "")), login);
        } catch (Exception e) {
            text(ex, "412\n参数无法解密\n", "text/plain");
            return;
        }
        String user = login.getOrDefault("username", "");
        if (user.isEmpty() || login.getOrDefault("password", "").isEmpty()) {
            text(ex, "420\n账号不存在\n", "text/plain");
            return;
        }
        String plain = "username=" + user + "&token=" + ursToken(user, id);
        text(ex, "201\nok\n\nresult=" + aes(javax.crypto.Cipher.ENCRYPT_MODE, ursKey(id), plain), "text/plain");
    }

    static String ursKey(String id) {
        return md5("urs-key:" + id);
    }

    static String ursToken(String user, String id) {
        return md5("urs-token:" + user + ":" + id);
    }

    private static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x & 0xff));
            return b.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** AES/ECB/PKCS5 with a hex key; hex cipher text, as the app's EnCodingUtil. */
    private static String aes(int mode, String hexKey, String data) {
        try {
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(mode, new javax.crypto.spec.SecretKeySpec(hex(hexKey), "AES"));
            if (mode == javax.crypto.Cipher.DECRYPT_MODE) return new String(c.doFinal(hex(data)), StandardCharsets.UTF_8);
            StringBuilder b = new StringBuilder();
            for (byte x : c.doFinal(data.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x & 0xff));
            return b.toString();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static byte[] hex(String s) {
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return out;
    }

    /** An offline dictionary as gzip SQLite, table data(key, val), built from the shipped data of that type. */
    private void offlineDict(HttpExchange ex, String rest) throws IOException {
        String name = rest.split("/")[0];
        Map<String, String> rows = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : data.cache(name).entrySet()) rows.put(e.getKey(), Json.write(e.getValue()));
        if (name.equals("idiom")) for (Map<String, Object> i : data.idioms) rows.put(Json.str(i.get("idiom")), Json.write(i));
        if (name.equals("wordBasic")) for (String c : data.chars.keySet()) rows.put(c, Json.write(lookup(c, name)));
        if (name.equals("wordsBasic")) for (String w : data.words.keySet()) rows.put(w, Json.write(lookup(w, name)));
        if (name.equals("hh")) rows.replaceAll((k, v) -> shift(v));
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(o)) {
            gz.write(SqliteFile.writeKeyVal(rows));
        }
        send(ex, 200, "application/gzip", o.toByteArray());
    }

    /** hh values are stored with every char one code unit up; the app shifts them back. */
    private static String shift(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) b.append((char) (c + 1));
        return b.toString();
    }

    /** A short tone per syllable (digits mark syllable ends in the app's phone map), as 8 kHz 8-bit WAV. */
    static byte[] voice(String word) {
        int syllables = Math.max(1, word.replaceAll("[^0-9]", "").length());
        int rate = 8000, n = rate * syllables / 4;
        byte[] w = new byte[44 + n];
        System.arraycopy("RIFF".getBytes(StandardCharsets.US_ASCII), 0, w, 0, 4);
        le(w, 4, 36 + n);
        System.arraycopy("WAVEfmt ".getBytes(StandardCharsets.US_ASCII), 0, w, 8, 8);
        le(w, 16, 16);
        w[20] = 1; w[22] = 1;
        le(w, 24, rate);
        le(w, 28, rate);
        w[32] = 1; w[34] = 8;
        System.arraycopy("data".getBytes(StandardCharsets.US_ASCII), 0, w, 36, 4);
        le(w, 40, n);
        for (int k = 0; k < n; k++) w[44 + k] = (byte) (128 + 40 * Math.sin(2 * Math.PI * 440 * k / rate));
        return w;
    }

    private static void le(byte[] b, int at, int v) {
        b[at] = (byte) v; b[at + 1] = (byte) (v >> 8); b[at + 2] = (byte) (v >> 16); b[at + 3] = (byte) (v >> 24);
    }

    /** 1x1 PNG for logos, avatars and article pictures. */
    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    // ---------------------------------------------------------------- plumbing

    private static boolean flag(Object o) {
        return o instanceof Long && (Long) o != 0;
    }

    private static List<Object> phones(Object json) {
        List<Object> out = new ArrayList<>();
        List<Object> ps = json == null ? null : Json.arr(Json.parse(Json.str(json)));
        if (ps != null) for (Object p : ps) out.add(Json.map("phone", p));
        return out;
    }

    private static int page(Map<String, String> q) {
        return (int) Math.max(0, num(q.get("page"), 0));
    }

    private static int size(Map<String, String> q) {
        return (int) Math.max(1, num(q.get("size"), 5));
    }

    private static long num(String s, long def) {
        try {
            return s == null ? def : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Query string and url-encoded form body; other bodies are kept as bytes under the "body" attribute. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) form(raw, m);
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) form(new String(body, StandardCharsets.UTF_8), m);
        else if (ct != null && ct.startsWith("multipart/form-data")) multipart(body, ct, m);
        ex.setAttribute("body", body);
        return m;
    }

    private static void form(String raw, Map<String, String> m) {
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq), v = eq < 0 ? "" : kv.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Text parts of a multipart body (the speech scorer's fields). */
    private static void multipart(byte[] body, String ct, Map<String, String> m) {
        int b = ct.indexOf("boundary=");
        if (b < 0) return;
        String boundary = "--" + ct.substring(b + 9).replace("\"", "");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            java.util.regex.Matcher n = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, head));
            if (!n.find() || part.substring(0, head).contains("filename=")) continue;
            String v = part.substring(head + 4);
            if (v.endsWith("\r\n")) v = v.substring(0, v.length() - 2);
            m.put(n.group(1), new String(v.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    private static void json(HttpExchange ex, Object o) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void text(HttpExchange ex, String s, String type) throws IOException {
        send(ex, 200, type + "; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
        ex.close();
    }
}
