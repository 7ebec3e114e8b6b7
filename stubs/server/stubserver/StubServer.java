/*
 * Stand-in for the clinic backend: the app's API under index.php/app/ (Constants.Http.BASE_API_URL) and the
 * file upload under index.php/pc/publics/upload. A plain JDK HTTP server on 127.0.0.1 and a free port, started
 * in-process by the tests and the launcher. Data is seeded from /seed.json (stubs/server/seed.json) and kept in
 * memory per instance. Every answer is the BaseResp envelope {code, msg, data}.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

public final class StubServer {
    private static final String APP = "/index.php/app/", UPLOAD = "/index.php/pc/publics/upload", FILES = "/files/";
    private static final int PAGE_SIZE = 5;
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String[] CASE_FIELDS = {"identity_type", "type_id", "name", "id_card", "gender", "department_id",
            "mobile", "date", "allergy", "birthdate", "disease_title", "disease_code", "age", "describe", "symptom", "ga",
            "correct_ga", "birth_weight", "hospital_name", "hospital_num", "mather_name", "litter_index", "pregnancy",
            "oxygen", "premature", "poor", "first_visit_date", "doctor", "native_place", "birth_hospital_name",
            "province_id", "city_id", "area_id", "hospital_id"};
    private static final Set<String> INT_FIELDS = new LinkedHashSet<>(java.util.Arrays.asList("gender", "department_id",
            "age", "litter_index", "pregnancy", "oxygen", "premature", "poor"));
    /** String fields that ConsultDetailResp declares non-null; filled with "" when the case lacks them. */
    private static final String[] CONSULT_STRINGS = {"age", "allergy", "birth_hospital_name", "birthdate", "case_number",
            "correct_ga", "created", "date", "department", "department_id", "describe", "disease_code", "disease_title",
            "doctor", "eye_describe", "first_visit_date", "hospital_name", "hospital_num", "id_card", "identity_type",
            "lastvisitdate", "mather_name", "mobile", "modified", "name", "native_place", "type_id"};
    private static final String[] ORDER_STATES = {"待支付", "待诊断", "待确认", "已完成"};
    private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /** A refused request: answered with code 0 and this message. */
    static final class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;
        Refused(String msg) { super(msg); }
    }

    static final class Req {
        final Map<String, String> p = new HashMap<>();
        int uid;
        byte[] body;
        String contentType;

        String s(String k) { String v = p.get(k); return v == null ? "" : v; }

        Integer i(String k) {
            String v = p.get(k);
            if (v == null || v.isEmpty()) return null;
            try { return Integer.parseInt(v.trim()); } catch (NumberFormatException e) { throw new Refused("参数错误: " + k); }
        }
    }

    interface Handler { JsonElement handle(Req r) throws Exception; }

    private static final class Route {
        final String method; final boolean auth; final Handler h;
        Route(String method, boolean auth, Handler h) { this.method = method; this.auth = auth; this.h = h; }
    }

    private final HttpServer http;
    private final String host;
    private final JsonObject data;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String> fileTypes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int nextId = 100;

    private StubServer() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/seed.json")) {
            if (in == null) throw new IOException("seed.json not on the class path");
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (Map.Entry<String, JsonElement> f : data.remove("files").getAsJsonObject().entrySet()) {
            JsonObject o = f.getValue().getAsJsonObject();
            fileTypes.put(f.getKey(), o.get("type").getAsString());
            files.put(f.getKey(), o.has("base64") ? Base64.getDecoder().decode(o.get("base64").getAsString())
                    : o.get("text").getAsString().getBytes(StandardCharsets.UTF_8));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/", this::serve);
        routes();
    }

    /** Starts a fresh server with the seed data on 127.0.0.1 and a free port. */
    public static StubServer start() throws IOException {
        StubServer s = new StubServer();
        s.http.start();
        return s;
    }

    /** The API base for the app's setting, e.g. http://127.0.0.1:PORT/index.php/app/ */
    public String baseUrl() { return host + APP; }

    public void stop() { http.stop(0); }

    /** The live data (seed plus what requests changed), e.g. data().getAsJsonObject("version") to raise the version. */
    public JsonObject data() { return data; }

    /** Issues a login token for a seeded user, as publics/login does after checking the password. */
    public synchronized String issueToken(String mobile) {
        JsonObject u = find("users", o -> s(o, "mobile").equals(mobile));
        if (u == null) throw new Refused("该手机号未注册");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, i(u, "id"));
        u.addProperty("im_token", UUID.randomUUID().toString().replace("-", ""));
        u.addProperty("login_count", i(u, "login_count") + 1);
        return token;
    }

    public static void main(String[] args) throws Exception {
        System.out.println(start().baseUrl());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private synchronized void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (ex.getRequestMethod().equals("GET") && path.startsWith(FILES) && files.containsKey(path.substring(FILES.length()))) {
                String name = path.substring(FILES.length());
                send(ex, 200, fileTypes.get(name), files.get(name));
                return;
            }
            Route route = path.equals(UPLOAD) ? routes.get(UPLOAD)
                    : path.startsWith(APP) ? routes.get(path.substring(APP.length())) : null;
            if (route == null) { send(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8)); return; }
            if (!route.method.equals(ex.getRequestMethod())) { send(ex, 405, "text/plain", new byte[0]); return; }
            Req r = new Req();
            r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            r.body = readAll(ex.getRequestBody());
            decode(ex.getRequestURI().getRawQuery(), r.p);
            if (r.contentType != null && r.contentType.startsWith("application/x-www-form-urlencoded"))
                decode(new String(r.body, StandardCharsets.UTF_8), r.p);
            if (route.auth) {
                Integer uid = tokens.get(String.valueOf(ex.getRequestHeaders().getFirst("token")));
                if (uid == null || byId("users", uid) == null) {
                    reply(ex, 1000001, "登录已过期，请重新登录", null);
                    return;
                }
                r.uid = uid;
            }
            JsonElement d;
            try {
                d = route.h.handle(r);
            } catch (Refused e) {
                reply(ex, 0, e.getMessage(), null);
                return;
            }
            reply(ex, 1, "成功", d);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The BaseResp envelope {code, msg, data}. */
    private static void reply(HttpExchange ex, int code, String msg, JsonElement data) throws IOException {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("msg", msg);
        out.add("data", data == null ? JsonNull.INSTANCE : data);
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    private static void decode(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private void on(String method, String path, boolean auth, Handler h) { routes.put(path, new Route(method, auth, h)); }

    // ---------------------------------------------------------------- data helpers

    private JsonArray arr(String key) {
        if (!data.has(key)) data.add(key, new JsonArray());
        return data.getAsJsonArray(key);
    }

    private List<JsonObject> all(String key, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(key)) if (keep.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        return out;
    }

    private JsonObject find(String key, Predicate<JsonObject> keep) {
        List<JsonObject> l = all(key, keep);
        return l.isEmpty() ? null : l.get(0);
    }

    private JsonObject byId(String key, Integer id) { return id == null ? null : find(key, o -> i(o, "id") == id); }

    private JsonObject mine(String key, Req r, Integer id, String missing) {
        JsonObject o = byId(key, id);
        if (o == null || i(o, "sick_id") != r.uid) throw new Refused(missing);
        return o;
    }

    private static String s(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? "" : o.get(k).getAsString();
    }

    private static int i(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() || s(o, k).isEmpty() ? 0 : o.get(k).getAsInt();
    }

    private static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, src.has(k) ? src.get(k) : JsonNull.INSTANCE);
        return o;
    }

    private String abs(String url) { return url.startsWith("/") ? host + url : url; }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    private static String hex(String s) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02X", x));
        return b.toString();
    }

    /** One page (pageNum from 1, pageSize default 5) of the items, in the paged-wrapper shape. */
    private static JsonObject page(Req r, List<JsonObject> items, boolean pageNumAsString) {
        int num = Math.max(1, r.i("pageNum") == null ? 1 : r.i("pageNum"));
        int size = Math.max(1, r.i("pageSize") == null ? PAGE_SIZE : r.i("pageSize"));
        JsonArray a = new JsonArray();
        for (int k = (num - 1) * size; k < Math.min(items.size(), num * size); k++) a.add(items.get(k));
        JsonObject o = new JsonObject();
        o.add("data", a);
        if (pageNumAsString) o.addProperty("pageNum", String.valueOf(num)); else o.addProperty("pageNum", num);
        o.addProperty("pageSize", size);
        o.addProperty("total", items.size());
        return o;
    }

    private static JsonArray list(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (JsonObject o : l) a.add(o);
        return a;
    }

    private static boolean matches(Integer filter, int value) { return filter == null || filter <= 0 || filter == value; }

    // ---------------------------------------------------------------- doctors, cases, orders as the app reads them

    private String levelName(JsonObject doc) { return s(data.getAsJsonObject("levels"), s(doc, "level")); }

    private JsonObject doctorRow(JsonObject d) {
        JsonObject o = pick(d, "id", "name", "is_online", "intro");
        o.addProperty("avatar", abs(s(d, "avatar")));
        o.addProperty("level_text", levelName(d));
        o.addProperty("department", s(byId("departments", i(d, "did")), "name"));
        o.addProperty("hospital", s(byId("hospitals", i(d, "hid")), "name"));
        return o;
    }

    private JsonObject searchRow(JsonObject d) {
        JsonObject o = pick(d, "id", "name", "level", "professional_name");
        o.addProperty("avatar", abs(s(d, "avatar")));
        o.addProperty("hospital_id", i(d, "hid"));
        o.addProperty("hospital", s(byId("hospitals", i(d, "hid")), "name"));
        o.addProperty("level_name", levelName(d));
        return o;
    }

    private JsonObject service(JsonObject doctor, Integer id) {
        for (JsonElement e : doctor.getAsJsonArray("services"))
            if (i(e.getAsJsonObject(), "id") == (id == null ? -1 : id)) return e.getAsJsonObject();
        throw new Refused("服务不存在");
    }

    private static String text(String[] names, int value) { return value >= 1 && value <= names.length ? names[value - 1] : ""; }

    private JsonObject caseDetail(JsonObject c) {
        JsonObject o = c.deepCopy();
        String dept = s(byId("departments", i(c, "department_id")), "name");
        o.addProperty("department", dept);
        o.addProperty("department_name", dept);
        o.addProperty("identity_card", s(c, "id_card"));
        if (!c.has("gender")) o.addProperty("gender", 0); // Constants.Gender.UNKNOWN
        o.addProperty("type_id_text", "eye".equals(s(c, "type_id")) ? "眼科病历" : "普通病历");
        o.addProperty("describe_text", s(c, "describe").isEmpty() ? "无" : s(c, "describe"));
        o.addProperty("litter_index_text", text(new String[]{"单胎", "双胎", "三胎", "四胎"}, i(c, "litter_index")));
        o.addProperty("pregnancy_text", text(new String[]{"顺产", "剖腹产"}, i(c, "pregnancy")));
        o.addProperty("oxygen_text", text(new String[]{"无", "有"}, i(c, "oxygen")));
        o.addProperty("premature_text", text(new String[]{"是", "否"}, i(c, "premature")));
        o.addProperty("poor_text", text(new String[]{"是", "否"}, i(c, "poor")));
        o.addProperty("is_report_exist", find("reports", rp -> i(rp, "cases_id") == i(c, "id")) != null);
        return o;
    }

    /** Stores the case form fields; numbers as numbers, symptom (a JSON list of image URLs) as a list. */
    private void fillCase(JsonObject c, Req r) {
        if (r.s("name").trim().isEmpty()) throw new Refused("请填写就诊人姓名");
        for (String k : CASE_FIELDS) {
            if (!r.p.containsKey(k)) continue;
            String v = r.s(k);
            if (k.equals("symptom")) {
                JsonArray a = new JsonArray();
                try {
                    for (JsonElement e : JsonParser.parseString(v).getAsJsonArray()) a.add(e.getAsString());
                } catch (RuntimeException e) {
                    for (String part : v.split(",")) if (!part.trim().isEmpty()) a.add(part.trim());
                }
                c.add(k, a);
            } else if (INT_FIELDS.contains(k)) {
                if (v.matches("-?\\d+")) c.addProperty(k, Integer.parseInt(v)); else c.remove(k);
            } else c.addProperty(k, v);
        }
        try {
            c.addProperty("age", Period.between(LocalDate.parse(s(c, "birthdate")), LocalDate.now()).getYears());
        } catch (DateTimeParseException e) {
            // no birth date: the age stays as sent
        }
        c.addProperty("modified", now());
    }

    private JsonObject orderRow(JsonObject o) {
        JsonObject doc = byId("doctors", i(o, "doctor_id")), c = byId("cases", i(o, "cases_id"));
        JsonObject row = pick(o, "id", "created", "order_type", "cases_id", "status");
        row.addProperty("sick_age", s(c, "age"));
        row.addProperty("sick_mobile", s(c, "mobile"));
        row.addProperty("doctor_name", s(doc, "name"));
        row.addProperty("doctor_mobile", s(doc, "mobile"));
        row.addProperty("im_accid", s(doc, "im_accid"));
        row.addProperty("department_name", s(byId("departments", i(doc, "did")), "name"));
        row.addProperty("cases_name", s(c, "name"));
        return row;
    }

    private JsonObject orderDetail(JsonObject o) {
        JsonObject doc = byId("doctors", i(o, "doctor_id")), c = byId("cases", i(o, "cases_id"));
        JsonObject d = c == null ? new JsonObject() : caseDetail(c);
        for (String k : CONSULT_STRINGS) if (!d.has(k) || d.get(k).isJsonNull()) d.addProperty(k, "");
        if (!d.has("symptom")) d.add("symptom", new JsonArray());
        JsonObject svc = null;
        for (JsonElement e : doc == null ? new JsonArray() : doc.getAsJsonArray("services"))
            if (i(e.getAsJsonObject(), "id") == i(o, "service_id")) svc = e.getAsJsonObject();
        d.addProperty("order_id", i(o, "id"));
        d.addProperty("order_number", s(o, "order_number"));
        d.addProperty("order_type", i(o, "order_type"));
        d.addProperty("orders_created", s(o, "created"));
        d.addProperty("money", o.get("money").getAsDouble());
        d.addProperty("money_text", String.format("￥%.2f", o.get("money").getAsDouble()));
        d.addProperty("status", i(o, "status"));
        d.addProperty("status_text", text(ORDER_STATES, i(o, "status") + 1));
        d.addProperty("type_text", s(svc, "title"));
        d.addProperty("goods_info", s(svc, "title") + " " + s(svc, "price"));
        d.addProperty("doctor_name", s(doc, "name"));
        d.addProperty("region_id", i(byId("hospitals", i(doc, "hid")), "rid"));
        d.addProperty("sick_age", i(c, "age"));
        d.addProperty("sick_id", i(o, "sick_id"));
        return d;
    }

    private JsonObject reportRow(JsonObject rp) {
        JsonObject c = byId("cases", i(rp, "cases_id"));
        JsonObject o = pick(rp, "id", "title", "cases_id", "doctor_id", "orders_id", "report_type", "created", "modified", "prescription_info");
        o.addProperty("sick_id", i(c, "sick_id"));
        o.addProperty("sick_name", s(c, "name"));
        o.addProperty("png_url", abs(s(rp, "png_url")));
        o.addProperty("pdf_url", abs(s(rp, "pdf_url")));
        o.addProperty("report_type_text", s(data.getAsJsonObject("report_types"), s(rp, "report_type")));
        return o;
    }

    private JsonObject upload(Req r) {
        String ct = r.contentType == null ? "" : r.contentType;
        int b = ct.indexOf("boundary=");
        if (!ct.startsWith("multipart/") || b < 0) throw new Refused("请选择文件");
        String delim = "--" + ct.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String body = new String(r.body, StandardCharsets.ISO_8859_1); // one char per byte, so indexes are byte offsets
        for (int at = body.indexOf(delim); at >= 0; ) {
            int next = body.indexOf("\r\n" + delim, at + delim.length());
            int head = body.indexOf("\r\n\r\n", at);
            if (next < 0 || head < 0 || head > next) break;
            String headers = body.substring(at, head);
            if (headers.contains("name=\"file\"")) {
                String fn = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                if (fn.equals(headers)) fn = "file";
                String type = headers.replaceAll("(?is).*content-type:\\s*([^\\r\\n]*).*", "$1");
                String name = (nextId++) + "_" + new String(fn.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)
                        .replaceAll("[^A-Za-z0-9._-]", "_");
                files.put(name, java.util.Arrays.copyOfRange(r.body, head + 4, next));
                fileTypes.put(name, type.equals(headers) ? "application/octet-stream" : type.trim());
                JsonObject o = new JsonObject();
                o.addProperty("domain_url", host + "/");
                o.addProperty("url", host + FILES + name);
                return o;
            }
            at = next + 2;
        }
        throw new Refused("请选择文件");
    }

    // ---------------------------------------------------------------- the endpoints

    private void routes() {
        on("GET", "soft/index", false, r -> {
            JsonObject v = data.getAsJsonObject("version").deepCopy();
            v.addProperty("upload_url", abs(s(v, "upload_url")));
            return v;
        });
        on("GET", "region/index", false, r -> {
            int parent = r.i("parentId") == null ? 0 : r.i("parentId");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject g : all("regions", g -> i(g, "parent_id") == parent)) out.add(pick(g, "id", "name", "first_letter"));
            return list(out);
        });
        on("GET", "region/hot", false, r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject g : all("regions", g -> i(g, "is_hot") == 1)) out.add(pick(g, "id", "name"));
            return list(out);
        });
        on("GET", "region/getRegion", false, r -> {
            double lat, lng;
            try { lat = Double.parseDouble(r.s("lat")); lng = Double.parseDouble(r.s("lng")); }
            catch (NumberFormatException e) { throw new Refused("定位信息有误"); }
            JsonObject best = null;
            double bestD = Double.MAX_VALUE;
            for (JsonObject g : all("regions", g -> g.has("lat"))) {
                double dy = g.get("lat").getAsDouble() - lat, dx = (g.get("lng").getAsDouble() - lng) * Math.cos(Math.toRadians(lat));
                if (dx * dx + dy * dy < bestD) { bestD = dx * dx + dy * dy; best = g; }
            }
            if (best == null) throw new Refused("未找到所在城市");
            JsonObject o = new JsonObject();
            o.addProperty("now_city", s(best, "name"));
            o.addProperty("now_city_id", i(best, "id"));
            return o;
        });
        on("GET", "ad/index", false, r -> {
            Integer cate = r.i("cate_id");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject a : all("ads", a -> cate == null || i(a, "cate_id") == cate)) {
                JsonObject o = pick(a, "title");
                o.addProperty("image", abs(s(a, "image")));
                o.addProperty("link", abs(s(a, "link")));
                out.add(o);
            }
            return list(out);
        });
        on("GET", "cate/index", false, r -> list(all("article_categories", c -> true)));
        on("GET", "advise/index", true, r -> {
            Integer cid = r.i("cid");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject a : all("articles", a -> cid == null || i(a, "cid") == cid)) {
                JsonObject o = pick(a, "id", "title", "collection_count", "time");
                o.addProperty("image", abs(s(a, "image")));
                o.addProperty("is_collection", i(a, "is_collection"));
                out.add(o);
            }
            return page(r, out, false);
        });
        on("POST", UPLOAD, false, this::upload);
        on("GET", "hospital/index", false, r -> {
            Integer rid = r.i("rid");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject h : all("hospitals", h -> matches(rid, i(h, "rid")))) out.add(pick(h, "id", "name"));
            return list(out);
        });
        on("GET", "department/index", false, r -> {
            Integer hid = r.i("hid");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject d : all("departments", d -> matches(hid, i(d, "hid")))) out.add(pick(d, "id", "name"));
            return list(out);
        });
        on("GET", "doctor/index", true, r -> {
            Integer hot = r.i("is_hot"), rid = r.i("rid"), hid = r.i("hid"), did = r.i("did");
            String key = r.s("key").trim();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject d : all("doctors", d -> (hot == null || hot != 1 || i(d, "is_hot") == 1)
                    && matches(rid, i(byId("hospitals", i(d, "hid")), "rid")) && matches(hid, i(d, "hid")) && matches(did, i(d, "did")))) {
                JsonObject row = doctorRow(d);
                if (key.isEmpty() || (s(row, "name") + s(row, "department") + s(row, "hospital")).contains(key)) out.add(row);
            }
            return page(r, out, false);
        });
        on("GET", "doctor/getDetail", true, r -> {
            JsonObject d = byId("doctors", r.i("id"));
            if (d == null) throw new Refused("医生不存在");
            JsonObject o = pick(d, "id", "name", "professional_name", "is_online", "intro");
            o.addProperty("avatar", abs(s(d, "avatar")));
            JsonArray plan = new JsonArray();
            String bits = s(d, "plan");
            Calendar cal = Calendar.getInstance();
            for (int k = 0; k < 21; k++) {
                Calendar day = (Calendar) cal.clone();
                day.add(Calendar.DAY_OF_MONTH, k % 7);
                JsonObject slot = new JsonObject();
                slot.addProperty("id", i(d, "id") * 100 + k + 1);
                slot.addProperty("date", new SimpleDateFormat("MM-dd").format(day.getTime()));
                slot.addProperty("week", WEEK[day.get(Calendar.DAY_OF_WEEK) - 1]);
                slot.addProperty("value", k < bits.length() && bits.charAt(k) == '1');
                plan.add(slot);
            }
            o.add("plan_week", plan);
            JsonArray services = new JsonArray();
            for (JsonElement e : d.getAsJsonArray("services")) {
                JsonObject svc = e.getAsJsonObject().deepCopy();
                svc.addProperty("thumb", abs(s(svc, "thumb")));
                services.add(svc);
            }
            o.add("service_list", services);
            return o;
        });
        on("GET", "index/findByKeyword", false, r -> {
            String kw = r.s("keyword").trim();
            List<JsonObject> experts = new ArrayList<>(), doctors = new ArrayList<>(), depts = new ArrayList<>();
            Set<String> deptNames = new LinkedHashSet<>();
            for (JsonObject d : all("doctors", d -> s(d, "name").contains(kw)))
                (i(d, "level") >= 3 ? experts : doctors).add(searchRow(d));
            for (JsonObject d : all("departments", d -> s(d, "name").contains(kw)))
                if (deptNames.add(s(d, "name"))) depts.add(pick(d, "id", "name"));
            JsonObject o = new JsonObject();
            o.add("expert", page(r, experts, false).get("data"));
            o.add("department", list(depts));
            o.add("doctor", page(r, doctors, false).get("data"));
            return o;
        });
        on("POST", "publics/login", false, r -> {
            if (r.s("mobile").isEmpty()) throw new Refused("请输入手机号");
            if (r.s("password").isEmpty()) throw new Refused("请输入密码");
            JsonObject u = find("users", o -> s(o, "mobile").equals(r.s("mobile")));
            if (u == null) throw new Refused("该手机号未注册");
            if (!s(u, "password").equals(r.s("password"))) throw new Refused("密码错误");
            JsonObject o = new JsonObject();
            o.addProperty("token", issueToken(r.s("mobile")));
            o.addProperty("im_accid", s(u, "im_accid"));
            o.addProperty("im_token", s(u, "im_token"));
            o.addProperty("mobile", s(u, "mobile"));
            return o;
        });
        on("GET", "sick/getSickInfo", true, r -> {
            JsonObject u = byId("users", r.uid).deepCopy();
            u.remove("password");
            u.addProperty("avatar_text", abs(s(u, "avatar_text")));
            int[] counts = new int[4];
            for (JsonObject o : all("orders", o -> i(o, "sick_id") == r.uid))
                if (i(o, "status") >= 0 && i(o, "status") < 4) counts[i(o, "status")]++;
            u.addProperty("wait_pay", counts[0]);
            u.addProperty("wait_diagnose", counts[1]);
            u.addProperty("wait_confirm", counts[2]);
            return u;
        });
        on("GET", "cases/index", true, r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : all("cases", c -> i(c, "sick_id") == r.uid)) {
                JsonObject row = pick(caseDetail(c), "id", "type_id_text", "case_number", "name", "describe", "describe_text",
                        "created", "modified", "mobile", "allergy", "age", "department_name");
                row.addProperty("symptom", GSON.toJson(c.has("symptom") ? c.get("symptom") : new JsonArray()));
                out.add(0, row);
            }
            return page(r, out, false);
        });
        on("GET", "cases/getDetail", true, r -> caseDetail(mine("cases", r, r.i("id"), "病历不存在")));
        on("POST", "cases/add", true, r -> {
            JsonObject c = new JsonObject();
            fillCase(c, r);
            int id = nextId++;
            c.addProperty("id", id);
            c.addProperty("sick_id", r.uid);
            c.addProperty("case_number", "BL" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + id);
            c.addProperty("created", now());
            arr("cases").add(c);
            return pick(c, "id");
        });
        on("POST", "cases/edit", true, r -> {
            JsonObject c = mine("cases", r, r.i("id"), "病历不存在");
            fillCase(c, r);
            return pick(c, "id");
        });
        on("GET", "report/index", true, r -> {
            Integer cid = r.i("cases_id");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject rp : all("reports", rp -> i(byId("cases", i(rp, "cases_id")), "sick_id") == r.uid
                    && (cid == null || i(rp, "cases_id") == cid))) out.add(reportRow(rp));
            return page(r, out, false);
        });
        on("GET", "report/preview", true, r -> {
            JsonObject rp = byId("reports", r.i("cases_id"));
            if (rp == null || i(byId("cases", i(rp, "cases_id")), "sick_id") != r.uid) throw new Refused("报告不存在");
            JsonObject o = new JsonObject();
            o.addProperty("path", abs(s(rp, "pdf_url")));
            o.addProperty("pic_title", s(rp, "title"));
            o.addProperty("create_time", (int) (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s(rp, "created")).getTime() / 1000));
            return o;
        });
        on("POST", "order/add", true, r -> {
            JsonObject doc = byId("doctors", r.i("doctor_id"));
            if (doc == null) throw new Refused("医生不存在");
            service(doc, r.i("service_id"));
            mine("cases", r, r.i("cases_id"), "请选择病历");
            if (r.s("order_date").trim().isEmpty()) throw new Refused("请选择预约时间");
            JsonObject a = new JsonObject();
            a.addProperty("id", nextId++);
            a.addProperty("sick_id", r.uid);
            for (String k : new String[]{"doctor_id", "cases_id", "service_id"}) a.addProperty(k, r.i(k));
            a.addProperty("order_date", r.s("order_date"));
            a.addProperty("status", 0);
            a.addProperty("created", now());
            arr("appointments").add(a);
            return pick(a, "id");
        });
        on("GET", "order/index", true, r -> {
            Integer st = r.i("status");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject a : all("appointments", a -> i(a, "sick_id") == r.uid && (st == null || i(a, "status") == st))) {
                JsonObject doc = byId("doctors", i(a, "doctor_id")), c = byId("cases", i(a, "cases_id"));
                JsonObject row = pick(a, "id", "doctor_id", "created", "order_date");
                row.addProperty("birthdate", s(c, "birthdate"));
                row.addProperty("department_name", s(byId("departments", i(doc, "did")), "name"));
                row.addProperty("doctor_name", s(doc, "name"));
                if (c != null && c.has("age")) row.addProperty("sick_age", i(c, "age"));
                row.addProperty("sick_name", s(c, "name"));
                row.addProperty("status", String.valueOf(i(a, "status")));
                row.addProperty("status_text", i(a, "status") == 1 ? "已确认" : i(a, "status") == -1 ? "已拒绝" : "待确认");
                out.add(0, row);
            }
            return page(r, out, true);
        });
        on("GET", "order/delete", true, r -> {
            arr("appointments").remove(mine("appointments", r, r.i("id"), "预约不存在"));
            return null;
        });
        on("POST", "orders/add", true, r -> {
            JsonObject doc = byId("doctors", r.i("doctor_id"));
            if (doc == null) throw new Refused("医生不存在");
            JsonObject svc = service(doc, r.i("service_id"));
            if (i(svc, "is_open") != 1) throw new Refused("该服务暂未开放");
            mine("cases", r, r.i("cases_id"), "请选择病历");
            double money = Double.parseDouble(s(svc, "price"));
            boolean free = money < 0.001;
            int id = nextId++;
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("sick_id", r.uid);
            for (String k : new String[]{"doctor_id", "cases_id", "service_id"}) o.addProperty(k, r.i(k));
            o.addProperty("order_type", i(svc, "type"));
            o.addProperty("money", money);
            o.addProperty("order_number", "OD" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id);
            o.addProperty("status", free ? 1 : 0);
            o.addProperty("created", now());
            arr("orders").add(o);
            JsonObject out = new JsonObject();
            out.addProperty("order_id", String.valueOf(id));
            out.addProperty("isFree", free);
            return out;
        });
        on("GET", "orders/index", true, r -> {
            Integer st = r.i("status");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject o : all("orders", o -> i(o, "sick_id") == r.uid && (st == null || i(o, "status") == st))) out.add(0, orderRow(o));
            return page(r, out, false);
        });
        on("GET", "orders/getDetail", true, r -> orderDetail(mine("orders", r, r.i("id"), "订单不存在")));
        on("GET", "orders/deleter", true, r -> {
            arr("orders").remove(mine("orders", r, r.i("id"), "订单不存在"));
            return null;
        });
        on("GET", "orders/setStatus", true, r -> {
            JsonObject o = mine("orders", r, r.i("id"), "订单不存在");
            Integer st = r.i("status");
            if (st == null || st < 0 || st > 3) throw new Refused("订单状态有误");
            o.addProperty("status", st);
            return null;
        });
        on("GET", "orders/pay", true, r -> {
            JsonObject o = mine("orders", r, r.i("order_id"), "订单不存在");
            if (i(o, "status") != 0) throw new Refused("该订单无需支付");
            JsonObject pay = data.getAsJsonObject("pay");
            String amount = String.format("%.2f", o.get("money").getAsDouble());
            Integer type = r.i("pay_type");
            if (type != null && type == 1) {
                JsonObject biz = new JsonObject();
                biz.addProperty("out_trade_no", s(o, "order_number"));
                biz.addProperty("total_amount", amount);
                biz.addProperty("subject", "在线问诊订单" + s(o, "order_number"));
                biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
                String content = "app_id=" + s(pay, "alipay_app_id") + "&biz_content=" + URLEncoder.encode(GSON.toJson(biz), "UTF-8")
                        + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp=" + URLEncoder.encode(now(), "UTF-8")
                        + "&version=1.0";
                // In this stub the sign is the uppercase hex SHA-256 of the unsigned order string,
                // made without any key. Alipay instead expects a sign_type=RSA2 order string to
                // carry a Base64 SHA256withRSA signature over its parameters, made with the
                // merchant's private key.
                return new com.google.gson.JsonPrimitive(content + "&sign=" + hex(content));
            }
            if (type != null && type == 2) {
                JsonObject wx = new JsonObject();
                wx.addProperty("appid", s(pay, "wx_appid"));
                wx.addProperty("partnerid", s(pay, "wx_partnerid"));
                // In this stub the prepayid is made locally from a hash of the order number and
                // the clock. In WeChat Pay it is returned by WeChat's unified-order call.
                wx.addProperty("prepayid", "wx" + hex(s(o, "order_number") + System.nanoTime()).substring(0, 30).toLowerCase());
                wx.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                wx.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
                wx.addProperty("package", "Sign=WXPay");
                // In this stub the sign is the first 32 hex digits of a SHA-256 over the JSON
                // built so far, with no merchant key. WeChat Pay instead signs the sorted appid,
                // noncestr, package, partnerid, prepayid and timestamp pairs together with the
                // merchant's API key.
                wx.addProperty("sign", hex(GSON.toJson(wx)).substring(0, 32));
                return new com.google.gson.JsonPrimitive(GSON.toJson(wx));
            }
            throw new Refused("不支持的支付方式");
        });
    }
}
