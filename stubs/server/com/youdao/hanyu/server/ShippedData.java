// Stands in for the app's servers: the data the app ships (src/main/assets), read once for the replacement server.
package com.youdao.hanyu.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class ShippedData {
    /** innerWord rows by character, innerWords rows by word, daily idioms in id order */
    final Map<String, Map<String, Object>> chars = new LinkedHashMap<>();
    final Map<String, Map<String, Object>> words = new LinkedHashMap<>();
    final List<Map<String, Object>> idioms = new ArrayList<>();
    /** cache/<type>_<key>.json by type, then key */
    final Map<String, Map<String, Object>> cache = new TreeMap<>();
    /** classical texts and textbook lessons: type, key, title, author, authorId, dynasty, orig, edition */
    final List<Map<String, Object>> texts = new ArrayList<>();
    /** authors: key, name, dynasty */
    final List<Map<String, Object>> authors = new ArrayList<>();

    ShippedData(Path assets) throws IOException {
        for (Map<String, Object> r : db(assets, "innerWord", 13).rows("innerWord")) chars.put(Json.str(r.get("word")), r);
        for (Map<String, Object> r : db(assets, "innerWords", 20).rows("innerWords")) words.put(Json.str(r.get("words")), r);
        List<Map<String, Object>> daily = db(assets, "dailyIdiom", 1).rows("data");
        daily.sort((a, b) -> Long.compare((Long) a.get("id"), (Long) b.get("id")));
        for (Map<String, Object> r : daily) idioms.add(Json.obj(Json.parse(Json.str(r.get("val")))));
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(assets.resolve("cache"), "*.json")) {
            for (Path p : ds) {
                String n = p.getFileName().toString();
                n = n.substring(0, n.length() - 5);
                int cut = n.startsWith("classical3_0_") ? 12 : n.startsWith("classical2_0_") ? 12 : n.indexOf('_');
                cache.computeIfAbsent(n.substring(0, cut), t -> new TreeMap<>())
                        .put(n.substring(cut + 1), Json.parse(new String(Files.readAllBytes(p), StandardCharsets.UTF_8)));
            }
        }
        for (String type : new String[]{"classical3_0", "textbook", "classical"}) {
            for (Map.Entry<String, Object> e : cache(type).entrySet()) {
                Map<String, Object> d = Json.obj(e.getValue());
                texts.add(Json.map("type", type, "key", e.getKey(), "title", Json.str(d.get("title")),
                        "author", Json.str(d.get("author")), "authorId", Json.str(d.get("authorId")),
                        "dynasty", Json.str(d.get("dynasty")), "edition", Json.str(d.get("edition")), "orig", orig(d)));
            }
        }
        for (Map.Entry<String, Object> e : cache("author").entrySet()) {
            Map<String, Object> d = Json.obj(e.getValue());
            authors.add(Json.map("key", e.getKey(), "name", Json.str(d.get("name")), "dynasty", Json.str(d.get("dynasty"))));
        }
    }

    Map<String, Object> cache(String type) {
        return cache.getOrDefault(type, new TreeMap<>());
    }

    /** Pinyin without tones from the shipped characters; a character not shipped stands for itself. */
    String pinyin(String s, boolean initials) {
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < s.length(); k++) {
            String c = s.substring(k, k + 1);
            Map<String, Object> w = chars.get(c);
            List<Object> ph = w == null ? null : Json.arr(Json.parse(Json.str(w.get("modernPhones"))));
            String p = ph == null || ph.isEmpty() ? c : plain(Json.str(ph.get(0)));
            b.append(initials ? p.substring(0, 1) : p);
        }
        return b.toString();
    }

    static String plain(String p) {
        String from = "āáǎàēéěèīíǐìōóǒòūúǔùǖǘǚǜü", to = "aaaaeeeeiiiioooouuuuvvvvv";
        StringBuilder b = new StringBuilder();
        for (char c : p.toCharArray()) {
            int at = from.indexOf(c);
            b.append(at >= 0 ? to.charAt(at) : c);
        }
        return b.toString();
    }

    private static String orig(Map<String, Object> d) {
        StringBuilder b = new StringBuilder();
        collect(d.get("text"), b);
        return b.toString();
    }

    private static void collect(Object o, StringBuilder b) {
        if (o instanceof String) b.append(o);
        else if (Json.arr(o) != null) for (Object x : Json.arr(o)) collect(x, b);
        else if (Json.obj(o) != null) {
            Map<String, Object> m = Json.obj(o);
            if (m.containsKey("c")) collect(m.get("c"), b);
            else if (m.containsKey("t")) b.append(Json.str(m.get("t")));
        }
    }

    private static SqliteFile db(Path assets, String name, int parts) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (int k = 0; k < parts; k++) o.write(Files.readAllBytes(assets.resolve("innerDict/" + name + "/" + name + "." + k)));
        return new SqliteFile(o.toByteArray());
    }
}
