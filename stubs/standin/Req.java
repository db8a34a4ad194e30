package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Part of the back-end stand-in (see StandInServer): one decoded request. The body is gunzipped when it starts with
 * the gzip magic; a GET "data" parameter is hex-decoded (and gunzipped); the text is then read as XML, JSON or a form,
 * and anything else is kept as protobuf bytes. All values a reply may use end up in {@link #vars}.
 */
public class Req {
    private static final Pattern REQ = Pattern.compile("<req\\b([^>]*)>");
    private static final Pattern ATTR = Pattern.compile("(\\w+)\\s*=\\s*\"([^\"]*)\"");
    private static final Pattern TAG = Pattern.compile("<(\\w+)>(.*?)</\\1>|<(\\w+)\\s*/>", Pattern.DOTALL);
    private static final Pattern H = Pattern.compile("<h>(.*?)</h>", Pattern.DOTALL);
    private static final Pattern O = Pattern.compile("<o>(.*?)</o>", Pattern.DOTALL);
    private static final Pattern CIMG = Pattern.compile("<cimg>(.*?)</cimg>", Pattern.DOTALL);

    String method;
    String path;
    /** "xml", "json", "form", "proto" or "get" (a GET without a data parameter). */
    String type;
    boolean gzipped;
    /** The Range header of a GET, if any. */
    String range;
    byte[] body = new byte[0];
    String text = "";
    /** Request values: XML header tags, "op", "range", d0..dN and tags of the first row; JSON keys (nested ones also
     * as "outer.inner"); form and query fields. */
    final Map<String, String> vars = new LinkedHashMap<>();
    /** XML rows: the d cells of each o, in order, and the other tags of each o. */
    final List<List<String>> rows = new ArrayList<>();
    final List<Map<String, String>> rowTags = new ArrayList<>();
    JsonElement json;

    static Req decode(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        r.range = ex.getRequestHeaders().getFirst("Range");
        byte[] data = readAll(ex.getRequestBody());
        Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery(), true);
        if ("GET".equals(r.method) && query.containsKey("data")) {
            data = hex(query.get("data"));
        }
        if (data.length > 1 && (data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b) {
            data = readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
            r.gzipped = !"GET".equals(r.method);
        }
        r.body = data;
        r.vars.putAll(query);
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        if (ct.contains("protobuf")) {
            r.type = "proto";
            return r;
        }
        r.text = new String(data, StandardCharsets.UTF_8);
        String t = r.text.trim();
        if (t.startsWith("<")) {
            r.type = "xml";
            r.parseXml(t);
        } else if (t.startsWith("{") || t.startsWith("[")) {
            r.type = "json";
            r.json = JsonParser.parseString(t);
            r.flatten("", r.json);
        } else if (t.contains("=") && !t.matches("(?s).*[\\x00-\\x08\\x0b\\x0c\\x0e-\\x1f].*")) {
            r.type = "form";
            r.vars.putAll(parseForm(t, false));
        } else if (data.length > 0) {
            r.type = "proto";
        } else {
            r.type = "get";
        }
        return r;
    }

    private void parseXml(String xml) {
        Matcher m = REQ.matcher(xml);
        if (m.find()) {
            Matcher a = ATTR.matcher(m.group(1));
            while (a.find()) {
                vars.put(a.group(1), a.group(2));
            }
        }
        m = H.matcher(xml);
        if (m.find()) {
            tags(m.group(1), vars, null);
        }
        m = O.matcher(xml);
        while (m.find()) {
            List<String> cells = new ArrayList<>();
            Map<String, String> other = new LinkedHashMap<>();
            tags(m.group(1), other, cells);
            rows.add(cells);
            rowTags.add(other);
        }
        if (!rows.isEmpty()) {
            for (int i = 0; i < rows.get(0).size(); i++) {
                vars.put("d" + i, rows.get(0).get(i));
            }
            for (Map.Entry<String, String> e : rowTags.get(0).entrySet()) {
                vars.putIfAbsent(e.getKey(), e.getValue());
            }
        }
        m = CIMG.matcher(xml);
        if (m.find()) {
            tags(m.group(1), vars, null);
        }
        vars.put("rows", String.valueOf(rows.size()));
    }

    /** Reads the flat child tags of a fragment; "d" tags go to cells when cells is given. */
    private static void tags(String fragment, Map<String, String> into, List<String> cells) {
        Matcher m = TAG.matcher(fragment);
        while (m.find()) {
            String name = m.group(1) != null ? m.group(1) : m.group(3);
            String value = m.group(1) != null ? unescape(m.group(2)) : "";
            if (cells != null && "d".equals(name)) {
                cells.add(value);
            } else {
                into.put(name, value);
            }
        }
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
                .replace("&amp;", "&");
    }

    void flatten(String prefix, JsonElement e) {
        if (e == null || !e.isJsonObject()) {
            return;
        }
        for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
            String key = prefix.isEmpty() ? en.getKey() : prefix + "." + en.getKey();
            JsonElement v = en.getValue();
            if (v.isJsonNull()) {
                continue;
            }
            if (v.isJsonObject()) {
                vars.put(key, v.toString());
                flatten(key, v);
            } else if (v.isJsonArray()) {
                vars.put(key, v.toString());
            } else {
                String s = v.getAsString();
                vars.put(key, s);
                String st = s.trim();
                if (st.startsWith("{") && st.endsWith("}")) {
                    try {
                        flatten(key, JsonParser.parseString(st));
                    } catch (RuntimeException ignored) {
                        // a text value that only looks like JSON stays text
                    }
                }
            }
            if (!prefix.isEmpty() && !v.isJsonObject()) {
                vars.putIfAbsent(en.getKey(), vars.get(key));
            }
        }
    }

    /** The JSON body as the object whose fields are one record, or the elements of its "data" array. */
    List<JsonObject> jsonRecords() {
        List<JsonObject> list = new ArrayList<>();
        if (json == null) {
            return list;
        }
        if (json.isJsonArray()) {
            for (JsonElement e : json.getAsJsonArray()) {
                if (e.isJsonObject()) {
                    list.add(e.getAsJsonObject());
                }
            }
            return list;
        }
        JsonObject o = json.getAsJsonObject();
        JsonElement data = o.get("data");
        if (data != null && data.isJsonArray() && data.getAsJsonArray().size() > 0
                && data.getAsJsonArray().get(0).isJsonObject()) {
            for (JsonElement e : data.getAsJsonArray()) {
                list.add(e.getAsJsonObject());
            }
        } else {
            list.add(o);
        }
        return list;
    }

    static Map<String, String> parseForm(String s, boolean urlDecoded) {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) {
            return map;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            if (urlDecoded) {
                try {
                    k = URLDecoder.decode(k, "UTF-8");
                    v = URLDecoder.decode(v, "UTF-8");
                } catch (Exception ignored) {
                    // keep the raw text
                }
            }
            map.put(k.trim(), v);
        }
        return map;
    }

    private static byte[] hex(String s) {
        s = s.trim();
        if (s.length() % 2 != 0 || !s.matches("[0-9A-Fa-f]*")) {
            return s.getBytes(StandardCharsets.UTF_8);
        }
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
