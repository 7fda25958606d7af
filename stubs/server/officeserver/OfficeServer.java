/*
 * Stand-in for the law office's server (its SOAP web service aService.asmx and its pages), which
 * can't be had here. A small HTTP server on 127.0.0.1, started in-process by the start and by the
 * tests; the app reaches it through the address setting (system property advocates.server).
 *
 *   POST /aService.asmx   SOAP 1.1: ED (Ob, Qe), SR (case search), ISEP (file upload)
 *   POST /UploadFile.ashx multipart field "file" -> stored, reply = its path "/Uploads/<name>"
 *   GET  /CalenderData.ashx?id=<Uid>  JSON array of the rows of the "/CalenderData.ashx" entry
 *   GET|POST /SendDailyMail.aspx?...  recorded, reply "success"
 *   GET  any other path   the stored file with that path, 404 when none
 *                         (the rows of the seed table "Files", Path and Base64 Data, are stored at start)
 *   requests(path) lists what each answered request sent: its body, or its query when it has none.
 *
 * The store is in memory, a fresh copy of seed.json per server:
 *   {"tables": {"Users": [{col: value, ...}, ...], ...},
 *    "procs":  {"<Qe or page>": {"table": T, "action": A, "filter": [cols], "key": col,
 *                                "columns": {sentName: col}, "reply": {col: replyName},
 *                                "variants": [{"whenSent": [sentName or "sentName=value"], ...an entry...}]},
 *               "SR": {"table": T, "params": {srParam: col}}}}
 * Sent column names are trimmed, then renamed by "columns"; "filter", "key" and "reply" name
 * table columns. The first variant whose "whenSent" names are all sent (with that value, for
 * "name=value") replaces the entry. List options: "either": [colA, colB] (a row also matches
 * read with those two columns swapped), "like": col (that filter column matches as a
 * case-insensitive substring), "newestFirst": true (rows in reverse table order), "page":
 * {"from": sentName, "to": sentName} or {"number": sentName, "size": sentName} (1-based slice),
 * "range": {col: [fromSent, toSent]} (sent from <= the row's col < sent to, compared as text,
 * e.g. yyyy-MM-dd dates; [fromSent, toSent, true] takes sent to itself as well). A "filter" item "col=value" keeps the rows whose col holds that value
 * (a condition of the procedure itself); "union": [entries] adds the rows those entries list for
 * the same sent values (each entry with its own table, names and reply), like a view over
 * several tables; "const": {col: value} gives every reply row of the
 * entry that column, like a view's literal column (e.g. which table a union row came from);
 * "distinct": [cols] drops a reply row (union rows included) equal in those columns to an earlier one.
 * "lookup": {col: [fromCol, T, matchCol, takeCol, ...]} gives each reply row of any action col
 * looked up by id, like a view's join: the takeCol values of the rows of table T whose matchCol
 * equals the row's fromCol, each further (T, matchCol, takeCol) going on from the values found,
 * joined with ", " ("" when none; [fromCol] alone copies that column); a save or update also
 * stores it in the row written. A save or update entry's "stamp": {col: pattern} writes the time
 * of the request in that java.text.SimpleDateFormat pattern (e.g. "hh:mm a"); "links": {sentName:
 * [T, keyCol, idCol]}, when sentName is sent, replaces the rows of T whose keyCol holds the
 * written row's key with one row per '#'-separated id sent (e.g. "1#2"), like a link table.
 * An update entry's "set": {col: value} is written instead of the sent columns.
 * Actions: list (rows equal to the sent values of the "filter" columns that were sent),
 * save (insert; or, when a row has the sent "key", overwrite its sent columns; a key sent
 * empty or "0" gets max + 1; a new row has every column of the table, "" where not sent),
 * update (sent columns written into the rows equal to the sent "key"), delete (rows equal to
 * the sent "key", else to all the sent "filter" columns). Replies: {"ECOUNT":[rows]}; for
 * writes {"Result":"success","ECOUNT":[affected rows]}; {"ECOUNT":[]} for an unknown procedure. SR: rows whose mapped columns equal every param
 * sent that is neither "" nor "0". ISEP writes Base64 IP to <path><ext> (Id when path is empty)
 * and returns that path.
 */
package officeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class OfficeServer {

    private final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
    private final Map<String, List<String>> requests = new HashMap<>();
    private JSONObject procs;
    private HttpServer http;
    private Path files;

    public static OfficeServer start(int port) {
        try {
            OfficeServer s = new OfficeServer();
            InputStream in = OfficeServer.class.getResourceAsStream("seed.json");
            JSONObject seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            JSONObject t = seed.getJSONObject("tables");
            for (Iterator<String> it = t.keys(); it.hasNext(); ) {
                String name = it.next();
                List<Map<String, String>> rows = new ArrayList<>();
                JSONArray a = t.getJSONArray(name);
                for (int i = 0; i < a.length(); i++) rows.add(toRow(a.getJSONObject(i)));
                s.tables.put(name, rows);
            }
            s.procs = seed.getJSONObject("procs");
            s.files = Files.createTempDirectory("officeserver").resolve("files");
            Files.createDirectories(s.files);
            for (Map<String, String> f : s.rows("Files")) s.store(f.get("Path"), Base64.getDecoder().decode(f.get("Data")));
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.http.createContext("/", s::handle);
            s.http.start();
            return s;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized List<Map<String, String>> rows(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    public synchronized List<String> requests(String path) {
        return requests.computeIfAbsent(path, k -> new ArrayList<>());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        byte[] body = ex.getRequestBody().readAllBytes();
        String reply;
        String type = "text/plain; charset=utf-8";
        try {
            if (path.equals("/aService.asmx")) {
                reply = soap(new String(body, StandardCharsets.UTF_8));
                type = "text/xml; charset=utf-8";
            } else if (path.equals("/UploadFile.ashx")) {
                reply = upload(body, ex.getRequestHeaders().getFirst("Content-Type"));
            } else if (path.equals("/CalenderData.ashx")) {
                Map<String, String> sent = new LinkedHashMap<>();
                sent.put("id", param(query, "id"));
                reply = run(procs.optJSONObject(path), sent).getJSONArray("ECOUNT").toString();
            } else if (path.equals("/SendDailyMail.aspx")) {
                reply = "success";
            } else {
                Path f = files.resolve(path.substring(1)).normalize();
                if (!f.startsWith(files) || !Files.isRegularFile(f)) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                send(ex, 200, "application/octet-stream", Files.readAllBytes(f));
                return;
            }
        } catch (Exception e) {
            send(ex, 500, type, e.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        requests(path).add(query != null && body.length == 0 ? query : new String(body, StandardCharsets.UTF_8));
        send(ex, 200, type, reply.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private static String param(String query, String name) throws Exception {
        if (query != null) {
            for (String p : query.split("&")) {
                String[] kv = p.split("=", 2);
                if (kv[0].equals(name)) return java.net.URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8");
            }
        }
        return "";
    }

    // SOAP 1.1: the method is the first element of Body, its child elements are the parameters.
    private String soap(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Element env = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        Element call = first(first(env, "Body"), null);
        String method = call.getLocalName();
        Map<String, String> p = new HashMap<>();
        for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) p.put(n.getLocalName(), n.getTextContent());
        }
        String result;
        if (method.equals("ED")) {
            Map<String, String> sent = new LinkedHashMap<>();
            String ob = p.getOrDefault("Ob", "").trim();
            JSONArray a = ob.isEmpty() ? new JSONArray() : new JSONArray(ob);
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                sent.put(o.optString("ColumnName").trim(), o.optString("ColumnData", ""));
            }
            result = run(procs.optJSONObject(p.getOrDefault("Qe", "")), sent).toString();
        } else if (method.equals("SR")) {
            JSONObject sr = procs.getJSONObject("SR");
            JSONObject map = sr.getJSONObject("params");
            JSONArray out = new JSONArray();
            for (Map<String, String> row : rows(sr.getString("table"))) {
                boolean ok = true;
                for (Iterator<String> it = map.keys(); it.hasNext(); ) {
                    String k = it.next();
                    String v = p.getOrDefault(k, "");
                    if (!v.isEmpty() && !v.equals("0") && !v.equals(row.get(map.getString(k)))) ok = false;
                }
                if (ok) out.put(new JSONObject(row));
            }
            result = new JSONObject().put("ECOUNT", out).toString();
        } else if (method.equals("ISEP")) {
            String name = p.getOrDefault("path", "");
            name = (name.isEmpty() ? p.get("Id") : name) + p.getOrDefault("ext", "");
            result = store(name.startsWith("/") ? name.substring(1) : name, Base64.getMimeDecoder().decode(p.get("IP")));
        } else {
            result = "";
        }
        String text = result.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
                + "<" + method + "Response xmlns=\"http://ledger.example/\"><" + method + "Result>" + text + "</" + method + "Result></"
                + method + "Response></soap:Body></soap:Envelope>";
    }

    private static Element first(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) return (Element) n;
        }
        throw new IllegalArgumentException("no element " + localName + " in " + parent.getLocalName());
    }

    private String store(String name, byte[] data) throws IOException {
        Path f = files.resolve(name).normalize();
        Files.createDirectories(f.getParent());
        Files.write(f, data);
        return name;
    }

    // multipart/form-data: the part named "file" is stored under /Uploads/<its file name>.
    private String upload(byte[] body, String contentType) throws IOException {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).contains("name=\"file\"")) continue;
            String h = part.substring(0, head);
            int fn = h.indexOf("filename=\"") + 10;
            String name = new String(h.substring(fn, h.indexOf('"', fn)).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            String data = part.substring(head + 4, part.length() - 2);
            return "/" + store("Uploads/" + name, data.getBytes(StandardCharsets.ISO_8859_1));
        }
        return "";
    }

    private JSONObject run(JSONObject entry, Map<String, String> sentRaw) throws Exception {
        JSONObject reply = new JSONObject();
        JSONArray out = new JSONArray();
        reply.put("ECOUNT", out);
        if (entry == null) return reply;
        JSONArray variants = entry.optJSONArray("variants");
        for (int i = 0; variants != null && i < variants.length(); i++) {
            JSONArray when = variants.getJSONObject(i).getJSONArray("whenSent");
            boolean all = true;
            for (int j = 0; j < when.length(); j++) {
                String[] w = when.getString(j).split("=", 2);
                all &= w.length == 1 ? sentRaw.containsKey(w[0]) : w[1].equals(sentRaw.get(w[0]));
            }
            if (all) {
                entry = variants.getJSONObject(i);
                break;
            }
        }
        JSONObject names = entry.optJSONObject("columns");
        Map<String, String> sent = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : sentRaw.entrySet()) {
            sent.put(names != null ? names.optString(e.getKey(), e.getKey()) : e.getKey(), e.getValue());
        }
        List<Map<String, String>> rows = rows(entry.getString("table"));
        String action = entry.getString("action");
        String key = entry.optString("key", "");
        List<Map<String, String>> hit = new ArrayList<>();
        if (action.equals("save")) {
            String k = sent.getOrDefault(key, "");
            Map<String, String> row = null;
            if (!key.isEmpty() && (k.isEmpty() || k.equals("0"))) {
                long max = 0;
                for (Map<String, String> r : rows) {
                    try {
                        max = Math.max(max, Long.parseLong(r.getOrDefault(key, "0")));
                    } catch (NumberFormatException ignored) {
                    }
                }
                sent.put(key, String.valueOf(max + 1));
            } else {
                for (Map<String, String> r : rows) if (k.equals(r.get(key))) row = r;
            }
            if (row == null) {
                row = new LinkedHashMap<>();
                for (Map<String, String> r : rows) for (String c : r.keySet()) row.put(c, "");
                rows.add(row);
            }
            row.putAll(sent);
            hit.add(row);
        } else {
            List<String> filter = new ArrayList<>();
            JSONArray fa = entry.optJSONArray("filter");
            if (!key.isEmpty() && !action.equals("list")) filter.add(key);
            else for (int i = 0; fa != null && i < fa.length(); i++) filter.add(fa.getString(i));
            JSONArray either = entry.optJSONArray("either");
            String like = entry.optString("like");
            JSONObject range = entry.optJSONObject("range");
            for (Map<String, String> r : rows) {
                for (int turn = 0; turn < (either != null ? 2 : 1); turn++) {
                    Map<String, String> v = new HashMap<>(r);
                    if (turn == 1) {
                        v.put(either.getString(0), r.get(either.getString(1)));
                        v.put(either.getString(1), r.get(either.getString(0)));
                    }
                    boolean ok = true;
                    for (String f : filter) {
                        String[] w = f.split("=", 2);
                        String c = w[0], x = w.length == 2 ? w[1] : sent.get(c), y = String.valueOf(v.get(c));
                        if (x != null ? !(c.equals(like) ? y.toLowerCase().contains(x.toLowerCase()) : x.equals(v.get(c))) : !action.equals("list")) ok = false;
                    }
                    for (Iterator<String> it = range != null ? range.keys() : java.util.Collections.emptyIterator(); it.hasNext(); ) {
                        String c = it.next(), y = String.valueOf(v.get(c));
                        JSONArray b = range.getJSONArray(c);
                        if (y.compareTo(sent.getOrDefault(b.getString(0), "")) < 0 || y.compareTo(sent.getOrDefault(b.getString(1), "\uffff")) >= (b.optBoolean(2) ? 1 : 0)) ok = false;
                    }
                    if (ok) {
                        hit.add(r);
                        break;
                    }
                }
            }
            if (entry.optBoolean("newestFirst")) java.util.Collections.reverse(hit);
            JSONObject pg = entry.optJSONObject("page");
            if (pg != null) {
                int a = Integer.parseInt(sentRaw.get(pg.getString(pg.has("size") ? "number" : "from")));
                int b = Integer.parseInt(sentRaw.get(pg.getString(pg.has("size") ? "size" : "to")));
                if (pg.has("size")) {
                    a = (a - 1) * b + 1;
                    b = a + b - 1;
                }
                hit = new ArrayList<>(hit.subList(Math.min(a - 1, hit.size()), Math.min(b, hit.size())));
            }
            JSONArray union = entry.optJSONArray("union");
            for (int i = 0; union != null && i < union.length(); i++) {
                JSONArray more = run(union.getJSONObject(i), sentRaw).getJSONArray("ECOUNT");
                for (int j = 0; j < more.length(); j++) out.put(more.get(j));
            }
            if (action.equals("update")) for (Map<String, String> r : hit) r.putAll(entry.has("set") ? toRow(entry.getJSONObject("set")) : sent);
            if (action.equals("delete")) rows.removeAll(hit);
        }
        boolean write = action.equals("save") || action.equals("update");
        JSONObject stamp = entry.optJSONObject("stamp"), links = entry.optJSONObject("links");
        java.util.Date now = new java.util.Date();
        if (write) for (Map<String, String> r : hit) {
            for (Iterator<String> it = stamp != null ? stamp.keys() : java.util.Collections.emptyIterator(); it.hasNext(); ) {
                String c = it.next();
                r.put(c, new java.text.SimpleDateFormat(stamp.getString(c), java.util.Locale.ENGLISH).format(now));
            }
            for (Iterator<String> it = links != null ? links.keys() : java.util.Collections.emptyIterator(); it.hasNext(); ) {
                String s = it.next();
                JSONArray l = links.getJSONArray(s);
                String by = l.getString(1);
                if (!sent.containsKey(s)) continue;
                List<Map<String, String>> linked = rows(l.getString(0));
                linked.removeIf(x -> r.get(key).equals(x.get(by)));
                for (String id : sent.get(s).split("#")) {
                    if (id.isEmpty()) continue;
                    Map<String, String> link = new LinkedHashMap<>();
                    link.put(by, r.get(key));
                    link.put(l.getString(2), id);
                    linked.add(link);
                }
            }
        }
        JSONObject rename = entry.optJSONObject("reply"), lookup = entry.optJSONObject("lookup");
        for (Map<String, String> stored : hit) {
            Map<String, String> r = write ? stored : new LinkedHashMap<>(stored);
            for (Iterator<String> it = lookup != null ? lookup.keys() : java.util.Collections.emptyIterator(); it.hasNext(); ) {
                String c = it.next();
                JSONArray path = lookup.getJSONArray(c);
                List<String> found = java.util.Collections.singletonList(r.getOrDefault(path.getString(0), ""));
                for (int i = 1; i + 2 < path.length(); i += 3) {
                    List<String> next = new ArrayList<>();
                    for (String v : found) {
                        for (Map<String, String> t : rows(path.getString(i))) if (v.equals(t.get(path.getString(i + 1)))) next.add(t.get(path.getString(i + 2)));
                    }
                    found = next;
                }
                r.put(c, String.join(", ", found));
            }
            JSONObject o = new JSONObject();
            for (Map.Entry<String, String> e : r.entrySet()) {
                o.put(rename != null ? rename.optString(e.getKey(), e.getKey()) : e.getKey(), e.getValue());
            }
            JSONObject literal = entry.optJSONObject("const");
            for (Iterator<String> it = literal != null ? literal.keys() : java.util.Collections.emptyIterator(); it.hasNext(); ) {
                String c = it.next();
                o.put(c, literal.getString(c));
            }
            out.put(o);
        }
        JSONArray distinct = entry.optJSONArray("distinct");
        if (distinct != null) {
            JSONArray kept = new JSONArray();
            java.util.Set<String> seen = new java.util.HashSet<>();
            for (int i = 0; i < out.length(); i++) {
                JSONArray k = new JSONArray();
                for (int j = 0; j < distinct.length(); j++) k.put(out.getJSONObject(i).optString(distinct.getString(j)));
                if (seen.add(k.toString())) kept.put(out.get(i));
            }
            reply.put("ECOUNT", kept);
        }
        if (!action.equals("list")) reply.put("Result", "success");
        return reply;
    }

    private static Map<String, String> toRow(JSONObject o) throws Exception {
        Map<String, String> row = new LinkedHashMap<>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            row.put(k, o.isNull(k) ? "" : String.valueOf(o.get(k)));
        }
        return row;
    }
}
