package com.calrinia.anfu.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stands in for the app's backend, its SMS gateway and the place search: one HTTP server on
 * 127.0.0.1 (ephemeral port). State is in memory, seeded from seed.json ("{base}" there becomes
 * this server's URL); answers are computed from it as {"success","code","message","result"},
 * paged lists as result.records. Without a valid X-Access-Token the API answers HTTP 401 (SMS,
 * login, place search and /files/ aside); a valid token whose user is gone gets code 401 in the body.
 */
public class StandInServer {
    private static final String API = "/tsp-client";
    private static final String PHONE = "^1[3-9]\\d{9}$";
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in-server");
        t.setDaemon(true);
        return t;
    });
    private final String base;
    private final JsonObject state;
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Random random = new Random();
    private int seq = 5000;
    /** Prints each request line and its HTTP status. */
    public volatile boolean printRequests;

    private StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        state = JsonParser.parseString(seed().replace("{base}", base)).getAsJsonObject();
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    public static StandInServer start() throws IOException {
        StandInServer server = new StandInServer();
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public String baseUrl() {
        return base;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The code last issued for that phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** A valid token for the user with that phone (as a login gives), or null when there is none. */
    public synchronized String tokenFor(String phone) {
        JsonObject user = find("users", "mobile", phone);
        return user == null ? null : newToken(user);
    }

    /** Forgets every token that it issued: each call with one then gets HTTP 401. */
    public synchronized void expireTokens() {
        tokens.clear();
    }

    /** Removes the user with that phone: calls with that user's token then get code 401 in the body. */
    public synchronized boolean drop(String phone) {
        return state.getAsJsonArray("users").remove(find("users", "mobile", phone));
    }

    public synchronized JsonObject user(String phone) {
        return find("users", "mobile", phone);
    }

    public synchronized JsonObject battery(String batteryCode) {
        return find("batteries", "batteryCode", batteryCode);
    }

    /** The live state (arrays as in seed.json plus "fences" and "commands"); change it only while holding this server's lock. */
    public synchronized JsonObject state() {
        return state;
    }

    private static String seed() throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("seed.json")) {
            if (in != null) return new String(in.readAllBytes(), UTF_8);
        }
        return Files.readString(Paths.get("stubs/host/com/calrinia/anfu/host/seed.json"));
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String type = "application/json;charset=utf-8";
        int status = 200;
        byte[] body;
        try {
            if (path.startsWith("/files/")) {
                String name = path.substring(7);
                type = name.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png";
                body = file(name);
            } else {
                JsonObject p = params(ex);
                JsonElement answer;
                synchronized (this) {
                    String uid = tokens.get(ex.getRequestHeaders().getFirst("X-Access-Token"));
                    if (path.startsWith("/location/")) {
                        answer = places(p);
                    } else if (uid == null && !path.equals(API + "/ums/sms") && !path.equals(API + "/ums/login")) {
                        status = 401;
                        answer = fail(401, "登录已失效，请重新登录");
                    } else if (uid != null && find("users", "id", uid) == null && !path.equals(API + "/ums/sms") && !path.equals(API + "/ums/login")) {
                        answer = fail(401, "账号不存在，请重新登录");
                    } else {
                        answer = api(path.startsWith(API) ? path.substring(API.length()) : path, p, uid == null ? "" : uid);
                        if (answer == null) {
                            status = 404;
                            answer = fail(404, "接口不存在: " + path);
                        }
                    }
                }
                body = answer.toString().getBytes(UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            body = fail(500, String.valueOf(e)).toString().getBytes(UTF_8);
        }
        if (printRequests) System.out.println("[http] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonElement api(String path, JsonObject p, String uid) {
        JsonObject user = find("users", "id", uid);
        JsonObject b;
        switch (path) {
            case "/ums/sms": {
                String mobile = s(p, "mobile");
                if (!mobile.matches(PHONE)) return fail(500, "手机号格式不正确");
                String code = String.format("%06d", random.nextInt(1_000_000));
                smsCodes.put(mobile, code);
                System.out.println("[sms] " + mobile + " code " + code);
                return ok("验证码已发送", null);
            }
            case "/ums/login": {
                String mobile = s(p, "mobile");
                if (!mobile.matches(PHONE)) return fail(500, "手机号格式不正确");
                if (!s(p, "captcha").equals(smsCodes.get(mobile))) return fail(500, "验证码错误");
                user = find("users", "mobile", mobile);
                if (user == null) {
                    user = new JsonObject();
                    user.addProperty("id", "" + ++seq);
                    user.addProperty("mobile", mobile);
                    user.addProperty("nickName", "用户" + mobile.substring(7));
                    user.addProperty("avatarUrl", "");
                    user.addProperty("adminFlag", "0");
                    user.addProperty("realname", "");
                    state.getAsJsonArray("users").add(user);
                }
                JsonObject r = new JsonObject();
                r.addProperty("token", newToken(user));
                r.add("userInfo", user.deepCopy());
                return ok("登录成功", r);
            }
            case "/ums/me/changeNickname": {
                if (s(p, "nickname").trim().isEmpty()) return fail(500, "昵称不能为空");
                user.addProperty("nickName", s(p, "nickname"));
                return ok("修改成功", null);
            }
            case "/ums/me/changePhone": {
                String mobile = s(p, "mobile");
                if (!mobile.matches(PHONE)) return fail(500, "手机号格式不正确");
                if (!s(p, "captcha").equals(smsCodes.get(mobile))) return fail(500, "验证码错误");
                JsonObject other = find("users", "mobile", mobile);
                if (other != null && other != user) return fail(500, "该手机号已注册");
                user.addProperty("mobile", mobile);
                return ok("更换成功", null);
            }
            case "/ums/me/latestAddress":
                if (!state.get("version").isJsonObject()) return fail(500, "暂无版本信息");
                return ok("操作成功", state.get("version").deepCopy());
            case "/bms/batteryInfo/my":
                return ok("操作成功", page(rows("batteries", "userId", uid), p));
            case "/bms/batteryInfo/bind": {
                String code = s(p, "batteryCode").trim();
                if (code.isEmpty()) return fail(500, "电池编号不能为空");
                // Only a pack that was made (seeded) can be bound.
                b = find("batteries", "batteryCode", code);
                if (b == null) return fail(500, "电池编号不存在，请核对后重试");
                if (!s(b, "userId").isEmpty()) return fail(500, "该电池已被绑定");
                b.addProperty("defaultFlag", rows("batteries", "userId", uid).isEmpty() ? "1" : "0");
                b.addProperty("userId", uid);
                b.addProperty("id", "" + ++seq);
                b.addProperty("remarks", s(p, "remarks"));
                appointment(code);
                return ok("绑定成功", null);
            }
            case "/bms/batteryInfo/unbind": {
                if ((b = mine(uid, "batteryCode", s(p, "batteryCode"))) == null) return fail(500, "未找到该电池");
                boolean wasDefault = "1".equals(s(b, "defaultFlag"));
                b.addProperty("userId", "");
                b.addProperty("id", "");
                b.addProperty("defaultFlag", "0");
                List<JsonObject> rest = rows("batteries", "userId", uid);
                if (wasDefault && !rest.isEmpty()) rest.get(0).addProperty("defaultFlag", "1");
                return ok("解绑成功", null);
            }
            case "/bms/batteryInfo/change": {
                if ((b = mine(uid, "batteryCode", s(p, "batteryCode"))) == null) return fail(500, "未找到该电池");
                for (JsonObject o : rows("batteries", "userId", uid)) o.addProperty("defaultFlag", o == b ? "1" : "0");
                return ok("切换成功", null);
            }
            case "/bms/batteryInfo/updateRemark": {
                if ((b = mine(uid, "id", s(p, "id"))) == null) return fail(500, "未找到该电池");
                if (s(p, "remarks").trim().isEmpty()) return fail(500, "电池名称不能为空");
                b.addProperty("remarks", s(p, "remarks"));
                return ok("修改成功", null);
            }
            case "/bms/batteryInfo/monitoringByCode": {
                if ((b = mine(uid, "batteryCode", s(p, "batteryCode"))) == null) return fail(500, "未找到该电池");
                JsonObject r = b.deepCopy();
                JsonArray cells = (JsonArray) r.remove("cells");
                for (int i = 0; i < cells.size(); i++) r.add("cellVoltage_" + i, cells.get(i));
                r.remove("userId");
                return ok("操作成功", r);
            }
            case "/bms/pushMessageInfo/list": {
                List<JsonObject> all = rows("messages", "userId", uid);
                all.sort(Comparator.comparing((JsonObject o) -> s(o, "createTime")).reversed());
                JsonObject r = page(all, p);
                for (JsonObject m : slice(all, num(p, "pageNo", 1), num(p, "pageSize", all.size()))) m.addProperty("readStatus", "1");
                return ok("操作成功", r);
            }
            case "/bms/pushMessageInfo/getUnreadMessageCount":
                return ok("操作成功", new JsonPrimitive(rows("messages", "userId", uid).stream().filter(m -> "0".equals(s(m, "readStatus"))).count()));
            case "/bms/heatingRecord/list": {
                if (mine(uid, "batteryId", s(p, "batteryId")) == null) return fail(500, "未找到该电池");
                List<JsonObject> all = rows("heatingRecords", "batteryId", s(p, "batteryId"));
                all.sort(Comparator.comparing((JsonObject o) -> s(o, "takeStartTime")).reversed());
                return ok("操作成功", page(all, p));
            }
            case "/bms/appointmentHeatingInfo/queryByBatteryCode":
                if (mine(uid, "batteryCode", s(p, "batteryCode")) == null) return fail(500, "未找到该电池");
                return ok("操作成功", appointment(s(p, "batteryCode")).deepCopy());
            case "/bms/appointmentHeatingInfo/appointment": {
                if ((b = mine(uid, "batteryCode", s(p, "batteryCode"))) == null) return fail(500, "未找到该电池");
                JsonObject a = appointment(s(b, "batteryCode"));
                if (p.has("status")) a.addProperty("status", p.get("status").getAsInt());
                if (p.has("heatingType")) a.addProperty("heatingType", p.get("heatingType").getAsInt());
                if (p.has("heatingBegin")) a.addProperty("heatingBegin", s(p, "heatingBegin"));
                String heating = s(b, "heatingStatus");
                if (a.get("status").getAsInt() == 1 && !heating.equals("2")) b.addProperty("heatingStatus", "3");
                if (a.get("status").getAsInt() == 0 && heating.equals("3")) b.addProperty("heatingStatus", "1");
                return ok("设置成功", null);
            }
            case "/bms/vehicleModelInfo/list":
                return ok("操作成功", page(rows("vehicleModels", null, null), p));
            case "/bms/batteryProductInfo/list":
                return ok("操作成功", page(rows("products", p.has("vehicleModelId") ? "vehicleModelId" : null, s(p, "vehicleModelId")), p));
            case "/bms/batteryProductInfo/queryById": {
                JsonObject product = find("products", "id", s(p, "id"));
                if (product == null) return fail(500, "未找到该产品");
                JsonObject r = new JsonObject();
                r.add("data", product.deepCopy());
                return ok("操作成功", r);
            }
            case "/biz/electronicFence/add": {
                if (mine(uid, "batteryCode", s(p, "batteryCode")) == null) return fail(500, "未找到该电池");
                JsonObject f = find("fences", "id", s(p, "id"));
                if (f == null) {
                    f = new JsonObject();
                    f.addProperty("id", "" + ++seq);
                    state.getAsJsonArray("fences").add(f);
                }
                for (String k : new String[]{"batteryCode", "radius", "pointLat", "pointLng", "allDayFlag", "coordinate", "startTime", "endTime"}) {
                    if (p.has(k)) f.add(k, p.get(k));
                }
                return ok("设置成功", null);
            }
            case "/iot/remote/equipment": {
                if (mine(uid, "batteryId", s(p, "batteryId")) == null) return fail(500, "未找到该电池");
                if (!s(p, "param").matches("[234]")) return fail(500, "不支持的指令");
                JsonObject c = new JsonObject();
                c.addProperty("txnNo", "TXN" + ++seq);
                c.addProperty("batteryId", s(p, "batteryId"));
                c.addProperty("param", s(p, "param"));
                c.addProperty("polls", 0);
                c.addProperty("time", now());
                state.getAsJsonArray("commands").add(c);
                return ok("指令已下发", new JsonPrimitive(s(c, "txnNo")));
            }
            case "/iot/remote/result": {
                JsonObject c = find("commands", "txnNo", s(p, "txnNo"));
                if (c == null || !s(c, "batteryId").equals(s(p, "batteryId"))) return fail(500, "指令不存在");
                int polls = c.get("polls").getAsInt() + 1;
                c.addProperty("polls", polls);
                // The pack answers on the third poll; powered off, it answers nothing until its own button starts it.
                b = find("batteries", "batteryId", s(c, "batteryId"));
                if (polls <= 2 || "0".equals(s(b, "power"))) return answer(true, 201, "设备执行中", null);
                if ("2".equals(s(b, "heatingStatus")) && !"3".equals(s(c, "param"))) return fail(500, "电池加热中，请先取消加热");
                if ("4".equals(s(c, "param"))) b.addProperty("power", "0");
                return ok("指令执行成功", null);
            }
            case "/iot/remote/heating": {
                if ((b = mine(uid, "batteryId", s(p, "batteryId"))) == null) return fail(500, "未找到该电池");
                boolean on = "1".equals(s(p, "param"));
                JsonObject a = appointment(s(b, "batteryCode"));
                int t = Integer.parseInt(s(b, "temperature_min"));
                boolean allowed = !on || (t >= a.get("heatingTempMin").getAsInt() && t < a.get("heatingTempMax").getAsInt());
                JsonObject r = new JsonObject();
                r.addProperty("batteryId", s(b, "batteryId"));
                r.addProperty("taskStatus", allowed ? "1" : "0");
                r.addProperty("taskStatus_dictText", allowed ? "成功" : "失败");
                r.addProperty("upgradeChannel", "0");
                r.addProperty("paramsText", on ? "开始加热" : "取消加热");
                r.addProperty("takeStartTime", now());
                r.addProperty("takeEndTime", now());
                state.getAsJsonArray("heatingRecords").add(r);
                if (!allowed) return fail(500, "电池当前温度不在可加热范围内");
                b.addProperty("heatingStatus", on ? "2" : "1");
                return ok(on ? "加热指令已下发" : "取消加热指令已下发", null);
            }
            default:
                return null;
        }
    }

    /** The place search answers a bare array of {name, city, geoPoint "lon,lat"}. */
    private JsonArray places(JsonObject p) {
        String name = s(p, "name"), city = s(p, "city");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject o : rows("places", null, null)) {
            String c = s(o, "city");
            if (s(o, "name").contains(name) && (city.isEmpty() || c.contains(city) || city.contains(c))) hits.add(o);
        }
        JsonArray r = new JsonArray();
        for (JsonObject o : slice(hits, num(p, "page_index", 1), num(p, "page_size", 10))) r.add(o.deepCopy());
        return r;
    }

    private String newToken(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, s(user, "id"));
        return token;
    }

    private JsonObject appointment(String batteryCode) {
        JsonObject a = find("appointments", "batteryCode", batteryCode);
        if (a == null) {
            a = state.getAsJsonObject("newAppointment").deepCopy();
            a.addProperty("batteryCode", batteryCode);
            state.getAsJsonArray("appointments").add(a);
        }
        return a;
    }

    private JsonObject mine(String uid, String key, String value) {
        for (JsonObject o : rows("batteries", "userId", uid)) if (s(o, key).equals(value)) return o;
        return null;
    }

    private JsonObject find(String array, String key, String value) {
        List<JsonObject> r = rows(array, key, value);
        return r.isEmpty() ? null : r.get(0);
    }

    /** The objects of a state array whose key equals value (all of them when key is null). */
    private List<JsonObject> rows(String array, String key, String value) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray(array)) {
            if (key == null || s(e.getAsJsonObject(), key).equals(value)) r.add(e.getAsJsonObject());
        }
        return r;
    }

    private static JsonObject page(List<JsonObject> rows, JsonObject p) {
        int no = num(p, "pageNo", 1), size = num(p, "pageSize", Math.max(rows.size(), 1));
        JsonArray records = new JsonArray();
        for (JsonObject o : slice(rows, no, size)) records.add(o.deepCopy());
        JsonObject r = new JsonObject();
        r.add("records", records);
        r.addProperty("total", rows.size());
        r.addProperty("size", size);
        r.addProperty("current", no);
        r.addProperty("pages", (rows.size() + size - 1) / size);
        return r;
    }

    private static List<JsonObject> slice(List<JsonObject> rows, int no, int size) {
        int from = Math.max(no - 1, 0) * size;
        return from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(rows.size(), from + size));
    }

    private static int num(JsonObject p, String key, int fallback) {
        return s(p, key).isEmpty() ? fallback : Math.max(Integer.parseInt(s(p, key).trim()), 1);
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static JsonObject answer(boolean success, int code, String message, JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("result", result == null ? JsonNull.INSTANCE : result);
        return o;
    }

    private static JsonObject ok(String message, JsonElement result) {
        return answer(true, 200, message, result);
    }

    private static JsonObject fail(int code, String message) {
        return answer(false, code, message, null);
    }

    private static JsonObject params(HttpExchange ex) throws IOException {
        JsonObject p = new JsonObject();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String kv : query.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) p.addProperty(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
        }
        String text = new String(ex.getRequestBody().readAllBytes(), UTF_8).trim();
        if (text.startsWith("{")) {
            JsonParser.parseString(text).getAsJsonObject().entrySet().forEach(e -> p.add(e.getKey(), e.getValue()));
        }
        return p;
    }

    /** /files/*.apk: generated bytes for the update download; any other name: a one-colour PNG. */
    private static byte[] file(String name) throws IOException {
        if (name.endsWith(".apk")) {
            byte[] bytes = new byte[64 * 1024];
            new Random(name.hashCode()).nextBytes(bytes);
            return bytes;
        }
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[96 * 96];
        Arrays.fill(pixels, 0x404040 | (name.hashCode() & 0xBFBFBF));
        image.setRGB(0, 0, 96, 96, pixels, 0, 96);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
