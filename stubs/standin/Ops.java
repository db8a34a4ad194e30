package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.yd.scan.api.proto.dto.ComResp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Part of the back-end stand-in (see StandInServer): the table-driven dispatch. data/ops.tsv maps a request to a
 * handler kind and a data file; the options of the line say which rows to pick and how to shape the reply. The
 * option language is described at the top of data/ops.tsv.
 */
public class Ops {
    static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    /** One line of ops.tsv. */
    static class Op {
        String key;
        String handler;
        String source;
        final Map<String, String> opts = new LinkedHashMap<>();
        final Set<String> flags = new HashSet<>();
    }

    /** A reply ready to send. */
    static class Reply {
        int status = 200;
        String contentType;
        byte[] body;
        boolean gzip;
        Map<String, String> headers = new LinkedHashMap<>();
    }

    /** What tokens are evaluated against: the request, the picked rows, the current row and the unfiltered source. */
    private static class Ctx {
        Req req;
        Op op;
        List<Map<String, String>> sel = Collections.emptyList();
        List<Map<String, String>> all = Collections.emptyList();
        Map<String, String> row = Collections.emptyMap();
        boolean full;
    }

    private final File dataDir;
    private final Store store;
    private final String baseUrl;
    private final Map<String, Op> ops = new LinkedHashMap<>();
    private final Map<String, Table> tables = new LinkedHashMap<>();

    Ops(File dataDir, Store store, String baseUrl) throws IOException {
        this.dataDir = dataDir;
        this.store = store;
        this.baseUrl = baseUrl;
        for (Map<String, String> row : table("ops.tsv").rows) {
            Op op = new Op();
            op.key = row.get("key").trim();
            op.handler = row.get("handler").trim();
            op.source = row.get("source").trim();
            for (String o : row.get("options").split("\\s+")) {
                int i = o.indexOf('=');
                if (i > 0) {
                    op.opts.put(o.substring(0, i), o.substring(i + 1).replace("%20", " "));
                } else if (!o.isEmpty()) {
                    op.flags.add(o);
                }
            }
            ops.put(op.key, op);
        }
    }

    synchronized Table table(String name) throws IOException {
        Table t = tables.get(name);
        if (t == null) {
            t = Table.load(new File(dataDir, name));
            tables.put(name, t);
        }
        return t;
    }

    // ---------------------------------------------------------------- dispatch

    Reply handle(Req r) throws IOException {
        Op op = find(r);
        if (op == null) {
            if ("xml".equals(r.type)) {
                return refuse(null, r, "3");
            }
            Reply reply = new Reply();
            reply.status = 404;
            reply.contentType = "text/plain; charset=UTF-8";
            reply.body = ("no entry in ops.tsv for " + r.type + " " + r.path).getBytes(StandardCharsets.UTF_8);
            return reply;
        }
        if ("files".equals(op.handler)) {
            return files(op, r);
        }
        if ("proto".equals(op.handler)) {
            return proto(op, r);
        }
        if (!op.flags.contains("noauth") && !authorised(r.vars)) {
            return refuse(op, r, "1");
        }
        int stored = -1;
        if ("upload".equals(op.handler)) {
            stored = upload(op, r);
        } else if (!"rows".equals(op.handler)) {
            throw new IOException("unknown handler " + op.handler + " in ops.tsv line " + op.key);
        }
        return answer(op, r, stored);
    }

    private Op find(Req r) {
        String t = r.type;
        if ("xml".equals(t)) {
            String opName = r.vars.get("op");
            Op op = ops.get("xml:" + opName + "#" + r.vars.get("ver"));
            return op != null ? op : ops.get("xml:" + opName);
        }
        if ("json".equals(t) && ops.containsKey("jsonop:" + r.vars.get("op"))) {
            return ops.get("jsonop:" + r.vars.get("op"));
        }
        String prefix = "get".equals(t) ? "get:" : t + ":";
        Op best = null;
        for (Op op : ops.values()) {
            if (!op.key.startsWith(prefix)) {
                continue;
            }
            String p = op.key.substring(prefix.length());
            boolean hit = "get".equals(t) ? r.path.startsWith(p) : r.path.endsWith(p);
            if (hit && (best == null || best.key.length() < op.key.length())) {
                best = op;
            }
        }
        return best;
    }

    /** A request that carries a password hash must name a known user of that site with that hash. */
    private boolean authorised(Map<String, String> v) throws IOException {
        String pass = v.containsKey("pass") ? v.get("pass") : v.get("password");
        if (pass == null || pass.isEmpty()) {
            return true;
        }
        for (Map<String, String> u : table("users.tsv").rows) {
            if (u.get("site").equals(v.get("company")) && u.get("user").equals(v.get("user"))
                    && u.get("md5").equalsIgnoreCase(pass)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- handlers

    private List<Map<String, String>> source(Op op) throws IOException {
        String s = op.source;
        if (s.isEmpty() || "-".equals(s)) {
            return new ArrayList<>();
        }
        if ("store".equals(s)) {
            return store.records();
        }
        if (s.startsWith("store:")) {
            return store.records(s.substring(6));
        }
        return table(s).rows;
    }

    private Ctx select(Op op, Req r) throws IOException {
        Ctx c = new Ctx();
        c.req = r;
        c.op = op;
        c.all = source(op);
        List<Map<String, String>> sel = new ArrayList<>();
        String since = op.opts.containsKey("since") ? op.opts.get("since") : op.opts.get("from");
        String sinceValue = null;
        if (since != null) {
            sinceValue = eval(since.substring(since.indexOf(':') + 1), c);
            String full = op.opts.get("full");
            if (full != null && eval(full.substring(0, full.indexOf(':')), c).equals(full.substring(full.indexOf(':') + 1))) {
                sinceValue = null;
                c.full = true;
            }
        }
        for (Map<String, String> row : c.all) {
            if (!matches(op.opts.get("where"), row, c)) {
                continue;
            }
            if (sinceValue != null && !sinceValue.isEmpty()) {
                int cmp = compare(nz(row.get(since.substring(0, since.indexOf(':')))), sinceValue);
                if (op.opts.containsKey("since") ? cmp <= 0 : cmp < 0) {
                    continue;
                }
            }
            sel.add(row);
        }
        if (op.opts.containsKey("range")) {
            String[] se = eval(op.opts.get("range"), c).split(",");
            if (se.length == 2) {
                int s = Math.max(0, Integer.parseInt(se[0].trim()));
                int e = Math.min(sel.size() - 1, Integer.parseInt(se[1].trim()));
                sel = s > e ? new ArrayList<Map<String, String>>() : new ArrayList<>(sel.subList(s, e + 1));
            }
        }
        if (op.flags.contains("first") && sel.size() > 1) {
            sel = new ArrayList<>(sel.subList(0, 1));
        }
        if (op.flags.contains("last") && sel.size() > 1) {
            sel = new ArrayList<>(sel.subList(sel.size() - 1, sel.size()));
        }
        c.sel = sel;
        c.row = sel.isEmpty() ? Collections.<String, String>emptyMap() : sel.get(0);
        return c;
    }

    /** where=COL:EXPR;COL:EXPR — a data cell "*" matches anything and "ab*" anything starting with "ab". */
    private boolean matches(String where, Map<String, String> row, Ctx c) {
        if (where == null) {
            return true;
        }
        for (String cond : where.split(";")) {
            int i = cond.indexOf(':');
            String cell = nz(row.get(cond.substring(0, i)));
            String value = eval(cond.substring(i + 1), c);
            boolean ok = cell.equals("*") || cell.equals(value)
                    || (cell.endsWith("*") && value.startsWith(cell.substring(0, cell.length() - 1)));
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    private static int compare(String a, String b) {
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    /** Keeps each record the request carries; returns how many were kept. */
    private int upload(Op op, Req r) throws IOException {
        String kind = op.opts.containsKey("store") ? op.opts.get("store") : op.key;
        List<Map<String, String>> records = new ArrayList<>();
        if ("xml".equals(r.type)) {
            for (int i = 0; i < r.rows.size(); i++) {
                Map<String, String> rec = header(r.vars);
                List<String> cells = r.rows.get(i);
                for (int j = 0; j < cells.size(); j++) {
                    rec.put("d" + j, cells.get(j));
                }
                rec.putAll(r.rowTags.get(i));
                records.add(rec);
            }
        } else if ("json".equals(r.type)) {
            for (JsonObject o : r.jsonRecords()) {
                Req one = new Req();
                one.flatten("", o);
                Map<String, String> rec = header(r.vars);
                rec.putAll(header(one.vars));
                records.add(rec);
            }
        } else {
            records.add(header(r.vars));
        }
        for (Map<String, String> rec : records) {
            keep(kind, op.key, rec);
        }
        return records.size();
    }

    /** The request's values without the password hash, signatures and an array of records (kept one by one). */
    private static Map<String, String> header(Map<String, String> vars) {
        Map<String, String> rec = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : vars.entrySet()) {
            String k = e.getKey();
            if (k.matches("d\\d+") || k.equals("pass") || k.equals("password") || k.equals("digest")
                    || k.equals("signature") || k.equals("sign") || k.equals("rows")
                    || (k.equals("data") && vars.get(k).startsWith("[{"))) {
                continue;
            }
            rec.put(k, e.getValue());
        }
        return rec;
    }

    /** Adds the common names of data/fields.tsv and stores the record. */
    private void keep(String kind, String key, Map<String, String> rec) throws IOException {
        for (Map<String, String> f : table("fields.tsv").rows) {
            if (!f.get("kind").equals(kind) || !rec.containsKey(f.get("field"))) {
                continue;
            }
            String v = rec.get(f.get("field"));
            if ("int".equals(f.get("conv")) && v.matches("\\d+")) {
                v = String.valueOf(Long.parseLong(v));
            }
            if ("ms".equals(f.get("conv"))) {
                try {
                    v = new SimpleDateFormat(TIME_FORMAT).format(new Date(Long.parseLong(v)));
                } catch (NumberFormatException ignored) {
                    // keep the raw value
                }
            }
            rec.put(f.get("name"), v);
        }
        rec.put("_kind", kind);
        rec.put("_key", key);
        rec.put("_at", now());
        store.add(rec);
    }

    /** Protobuf upload: msg=Outer names com.yd.scan.api.proto.dto.Outer.Request; answers ComResp.Response. */
    private Reply proto(Op op, Req r) throws IOException {
        String kind = op.opts.containsKey("store") ? op.opts.get("store") : op.key;
        Message msg;
        try {
            Class<?> c = Class.forName("com.yd.scan.api.proto.dto." + op.opts.get("msg") + "$Request");
            msg = (Message) c.getMethod("parseFrom", byte[].class).invoke(null, (Object) r.body);
        } catch (Exception e) {
            return protoReply(op, 0, "0");
        }
        Map<String, String> head = new LinkedHashMap<>();
        List<Map<String, String>> records = new ArrayList<>();
        for (Map.Entry<Descriptors.FieldDescriptor, Object> e : msg.getAllFields().entrySet()) {
            if (e.getKey().isRepeated()) {
                for (Object o : (List<?>) e.getValue()) {
                    Map<String, String> rec = new LinkedHashMap<>();
                    fields("", (Message) o, rec);
                    records.add(rec);
                }
            } else if (e.getValue() instanceof Message) {
                fields("", (Message) e.getValue(), head);
            }
        }
        if (!op.flags.contains("noauth") && !authorised(head)) {
            return protoReply(op, 0, "1");
        }
        head.remove("pass");
        for (Map<String, String> rec : records) {
            Map<String, String> full = new LinkedHashMap<>(head);
            full.putAll(rec);
            keep(kind, op.key, full);
        }
        return protoReply(op, records.size(), null);
    }

    private static void fields(String prefix, Message m, Map<String, String> into) {
        for (Map.Entry<Descriptors.FieldDescriptor, Object> e : m.getAllFields().entrySet()) {
            String name = prefix + e.getKey().getName();
            if (e.getValue() instanceof Message) {
                fields(name + ".", (Message) e.getValue(), into);
            } else {
                into.put(name, String.valueOf(e.getValue()));
            }
        }
    }

    private Reply protoReply(Op op, int res, String errcode) throws IOException {
        ComResp.Response.Builder b = ComResp.Response.newBuilder();
        if (errcode == null) {
            b.setCode(0).setMsg("");
            b.getDataBuilder().setRes(res).setTime(now());
        } else {
            // code 0 means success in this reply, so the format error (errcode 0) is sent as -1
            b.setCode("0".equals(errcode) ? -1 : Integer.parseInt(errcode)).setMsg(errorText(errcode));
            b.getDataBuilder().setRes(0).setTime(now());
        }
        Reply reply = new Reply();
        reply.contentType = "application/x-protobuf";
        reply.body = b.build().toByteArray();
        return reply;
    }

    /** GET of a file under data/files/ (NAME.zip: NAME zipped, where only NAME is there), with Range for resumed downloads. */
    private Reply files(Op op, Req r) throws IOException {
        String name = r.path.substring(op.key.length() - 4);
        File f = new File(new File(dataDir, op.source), name);
        File unzipped = new File(new File(dataDir, op.source), name.replaceFirst("\\.zip$", ""));
        Reply reply = new Reply();
        if (name.contains("..") || !(f.isFile() || unzipped.isFile())) {
            reply.status = 404;
            reply.contentType = "text/plain";
            reply.body = new byte[0];
            return reply;
        }
        byte[] all = java.nio.file.Files.readAllBytes((f.isFile() ? f : unzipped).toPath());
        if (!f.isFile()) {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(bo)) {
                z.putNextEntry(new ZipEntry(unzipped.getName()));
                z.write(all);
            }
            all = bo.toByteArray();
        }
        reply.contentType = "application/octet-stream";
        reply.headers.put("Accept-Ranges", "bytes");
        String range = r.range;
        if (range != null && range.startsWith("bytes=")) {
            String[] se = range.substring(6).split("-", -1);
            int s = Integer.parseInt(se[0].trim());
            int e = se.length > 1 && !se[1].trim().isEmpty() ? Integer.parseInt(se[1].trim()) : all.length - 1;
            if (s < all.length) {
                e = Math.min(e, all.length - 1);
                reply.status = 206;
                reply.headers.put("Content-Range", "bytes " + s + "-" + e + "/" + all.length);
                byte[] part = new byte[e - s + 1];
                System.arraycopy(all, s, part, 0, part.length);
                reply.body = part;
                return reply;
            }
            reply.status = 416;
            reply.headers.put("Content-Range", "bytes */" + all.length);
            reply.body = new byte[0];
            return reply;
        }
        reply.body = all;
        return reply;
    }

    // ---------------------------------------------------------------- replies

    private Reply answer(Op op, Req r, int stored) throws IOException {
        Ctx c = select(op, r);
        List<List<String[]>> out = new ArrayList<>();
        String rowSpec = op.opts.get(c.full && op.opts.containsKey("fullrow") ? "fullrow" : "row");
        if (rowSpec != null) {
            for (String spec : rowSpec.split(";")) {
                out.add(cells(spec, c));
            }
        } else if (op.opts.containsKey("cols")) {
            for (Map<String, String> row : c.sel) {
                c.row = row;
                out.add(cells(op.opts.get("cols"), c));
            }
            c.row = c.sel.isEmpty() ? Collections.<String, String>emptyMap() : c.sel.get(0);
        }
        int count = stored >= 0 ? stored : out.size();
        Reply reply = new Reply();
        if ("xml".equals(r.type)) {
            StringBuilder sb = new StringBuilder();
            sb.append("<dta st=\"ok\" res=\"").append(count).append("\">");
            for (Map.Entry<String, String> e : op.opts.entrySet()) {
                if (e.getKey().startsWith("tag.")) {
                    String tag = e.getKey().substring(4);
                    sb.append('<').append(tag).append('>').append(esc(eval(e.getValue(), c))).append("</").append(tag).append('>');
                }
            }
            sb.append("<time>").append(now()).append("</time>");
            for (List<String[]> row : out) {
                sb.append("<o>");
                for (String[] cell : row) {
                    sb.append("<d>").append(esc(cell[1])).append("</d>");
                }
                sb.append("</o>");
            }
            sb.append("</dta>");
            return xmlReply(r, sb.toString());
        }
        JsonElement data = JsonNull.INSTANCE;
        String shape = nz(op.opts.get("json"));
        if ("objects".equals(shape) || "strings".equals(shape)) {
            JsonArray a = new JsonArray();
            for (List<String[]> row : out) {
                a.add("objects".equals(shape) ? object(row) : new JsonPrimitive(join(row, "#")));
            }
            data = a;
        } else if (("object".equals(shape) || "fields".equals(shape)) && !out.isEmpty()) {
            data = object(out.get(0));
        } else if ("value".equals(shape) && !out.isEmpty()) {
            data = value(out.get(0).get(0)[1]);
        } else if ("list".equals(shape)) {
            JsonArray a = new JsonArray();
            for (List<String[]> row : out) {
                a.add(value(row.get(0)[1]));
            }
            data = a;
        }
        String env = envelope(op, false)
                .replace("$count", String.valueOf(count))
                .replace("$time", now())
                .replace("$data", "fields".equals(shape) ? "null" : GSON.toJson(data));
        JsonObject o = JsonParser.parseString(env).getAsJsonObject();
        if ("fields".equals(shape) && data.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject().entrySet()) {
                o.add(e.getKey(), e.getValue());
            }
            o.remove("data");
        }
        reply.contentType = "application/json; charset=UTF-8";
        reply.body = GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
        return reply;
    }

    private Reply refuse(Op op, Req r, String errcode) throws IOException {
        if ("xml".equals(r.type)) {
            return xmlReply(r, "<dta st=\"err\" errcode=\"" + errcode + "\"><time>" + now() + "</time></dta>");
        }
        String env = envelope(op, true)
                .replace("$errcode", errcode)
                .replace("$time", now())
                .replace("$msg", GSON.toJson(errorText(errcode)));
        Reply reply = new Reply();
        reply.contentType = "application/json; charset=UTF-8";
        reply.body = env.getBytes(StandardCharsets.UTF_8);
        return reply;
    }

    private Reply xmlReply(Req r, String xml) throws IOException {
        Reply reply = new Reply();
        reply.contentType = "text/xml; charset=UTF-8";
        byte[] b = xml.getBytes(StandardCharsets.UTF_8);
        if (r.gzipped) {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            try (GZIPOutputStream g = new GZIPOutputStream(bo)) {
                g.write(b);
            }
            b = bo.toByteArray();
            reply.gzip = true;
        }
        reply.body = b;
        return reply;
    }

    private String envelope(Op op, boolean refusal) throws IOException {
        String name = op != null && op.opts.containsKey("env") ? op.opts.get("env") : "A";
        Map<String, String> row = table("envelopes.tsv").find(name);
        if (row == null) {
            throw new IOException("no envelope " + name + " in envelopes.tsv");
        }
        return row.get(refusal ? "refused" : "ok");
    }

    private String errorText(String errcode) throws IOException {
        Map<String, String> row = table("errors.tsv").find(errcode);
        return row == null ? errcode : row.get("text");
    }

    private static JsonObject object(List<String[]> row) {
        JsonObject o = new JsonObject();
        for (String[] cell : row) {
            o.add(cell[0], value(cell[1]));
        }
        return o;
    }

    /** A cell that holds a JSON array or object is sent as JSON; any other cell as a string. */
    private static JsonElement value(String s) {
        String t = s.trim();
        if ((t.startsWith("[") && t.endsWith("]")) || (t.startsWith("{") && t.endsWith("}"))) {
            try {
                return JsonParser.parseString(t);
            } catch (RuntimeException ignored) {
                // plain text after all
            }
        }
        return new JsonPrimitive(s);
    }

    private static String join(List<String[]> row, String sep) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < row.size(); i++) {
            sb.append(i == 0 ? "" : sep).append(row.get(i)[1]);
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- tokens

    /** A comma list of "key=token" or "token" entries, evaluated to {key, value} pairs. */
    private List<String[]> cells(String list, Ctx c) {
        List<String[]> out = new ArrayList<>();
        for (String item : split(list)) {
            int i = item.indexOf('=');
            if (i > 0 && item.substring(0, i).matches("[A-Za-z_][\\w.]*")) {
                out.add(new String[]{item.substring(0, i), eval(item.substring(i + 1), c)});
            } else {
                out.add(new String[]{item, eval(item, c)});
            }
        }
        return out;
    }

    /** Splits on commas outside {braces}. */
    private static List<String> split(String list) {
        List<String> out = new ArrayList<>();
        int depth = 0;
        StringBuilder sb = new StringBuilder();
        for (char ch : list.toCharArray()) {
            if (ch == ',' && depth == 0) {
                out.add(sb.toString());
                sb.setLength(0);
                continue;
            }
            depth += ch == '{' ? 1 : ch == '}' ? -1 : 0;
            sb.append(ch);
        }
        out.add(sb.toString());
        return out;
    }

    private String eval(String t, Ctx c) {
        if (t.startsWith("'")) {
            return t.substring(1);
        }
        if (t.startsWith("$")) {
            return nz(c.req.vars.get(t.substring(1)));
        }
        if (t.startsWith("@")) {
            try {
                Map<String, String> row = table("settings.tsv").find(t.substring(1));
                return row == null ? "" : row.get("value");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        if (t.startsWith("fmt:")) {
            StringBuilder sb = new StringBuilder();
            String s = t.substring(4);
            int i;
            while ((i = s.indexOf('{')) >= 0) {
                int j = s.indexOf('}', i);
                sb.append(s, 0, i).append(eval(s.substring(i + 1, j), c));
                s = s.substring(j + 1);
            }
            return sb.append(s).toString();
        }
        if (t.startsWith("base:")) {
            return baseUrl + eval(t.substring(5), c);
        }
        if (t.startsWith("has:")) {
            String[] p = t.substring(4).split("=", 2);
            String v = eval(p[1], c);
            for (Map<String, String> rec : store.records()) {
                if (!v.isEmpty() && v.equals(rec.get(p[0]))) {
                    return "true";
                }
            }
            return "false";
        }
        if (t.startsWith("rec:")) {
            String[] p = t.substring(4).split(":", 2);
            String[] m = p[1].split("=", 2);
            String v = eval(m[1], c);
            String found = "";
            for (Map<String, String> rec : store.records()) {
                if (!v.isEmpty() && v.equals(rec.get(m[0])) && rec.containsKey(p[0])) {
                    found = rec.get(p[0]);
                }
            }
            return found;
        }
        if (t.startsWith("max:")) {
            String best = "";
            for (Map<String, String> row : c.all) {
                String v = nz(row.get(t.substring(4)));
                if (best.isEmpty() || compare(v, best) > 0) {
                    best = v;
                }
            }
            return best;
        }
        if (t.equals("now")) {
            return now();
        }
        if (t.equals("count")) {
            return String.valueOf(c.sel.size());
        }
        if (t.equals("packed") || t.equals("zip")) {
            String packed = packed(c);
            return t.equals("packed") ? packed : Base64.getEncoder().encodeToString(gzip(packed));
        }
        int j = t.indexOf('>');
        if (j > 0) {
            String key = eval(t.substring(0, j), c);
            String[] p = t.substring(j + 1).split(":", 2);
            try {
                Map<String, String> row = table(p[0]).find(key);
                return row == null ? "" : nz(row.get(p[1]));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return nz(c.row.get(t));
    }

    /** The picked rows as "a#b|c#d", each row made of the pack= tokens (default: all its columns). */
    private String packed(Ctx c) {
        StringBuilder sb = new StringBuilder();
        Map<String, String> keep = c.row;
        for (Map<String, String> row : c.sel) {
            c.row = row;
            sb.append(sb.length() == 0 ? "" : "|");
            if (c.op.opts.containsKey("pack")) {
                sb.append(join(cells(c.op.opts.get("pack"), c), "#"));
            } else {
                sb.append(String.join("#", row.values()));
            }
        }
        c.row = keep;
        return sb.toString();
    }

    private static byte[] gzip(String s) {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            try (GZIPOutputStream g = new GZIPOutputStream(bo)) {
                g.write(s.getBytes(StandardCharsets.UTF_8));
            }
            return bo.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String now() {
        return new SimpleDateFormat(TIME_FORMAT).format(new Date());
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
