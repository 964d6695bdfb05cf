// Stand-in for the app's backend server and object store (stubs/; not the real service): a small
// in-memory HTTP server answering the app's API paths with {"code","message","data"} replies,
// serving simple pages and placeholder images, and storing PUT objects. Content comes from content.json.
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

import static java.nio.charset.StandardCharsets.*;

public final class BackendStandIn {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Set<String> URL_KEYS = Set.of("img", "url", "updateUrl", "bigImage", "topCourseImg",
            "courseUrl", "h5Url", "contactUsImageUrl", "wechatQrCode", "flockCode");
    private static final SecureRandom RND = new SecureRandom();

    /** A failure reply: code and message. */
    @SuppressWarnings("serial")
    private static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    private static final class User {
        int id;
        String phone = "", password, nickname = "", headImg = "", wxOpenId = "", titleName = "", channel;
        boolean perfect;                        // a nickname has been saved
        final Set<String> paidCourses = new HashSet<>(); // nothing ever pays, so this stays empty
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonObject content;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();      // phone#type -> unused code
    private final Map<String, String> lastCodes = new HashMap<>();  // phone#type -> last code issued
    private final Map<String, String> ciphers = new HashMap<>();    // cipher -> phone
    private final Map<String, byte[]> objects = new HashMap<>();
    private final Map<String, Map<String, String>> lastRequests = new HashMap<>();
    private final List<Map<String, Object>> feedbacks = new ArrayList<>();
    private final List<Map<String, Object>> orders = new ArrayList<>();
    private int nextUserId = 1;

    private BackendStandIn(HttpServer server, JsonObject content) {
        this.server = server;
        this.content = content;
        this.executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public static BackendStandIn start(int port) throws IOException {
        Path file = Path.of(System.getProperty("backend.content", "stubs/backend/content.json"));
        JsonObject content = JsonParser.parseString(Files.readString(file, UTF_8)).getAsJsonObject();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        BackendStandIn b = new BackendStandIn(server, content);
        server.start();
        return b;
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); executor.shutdownNow(); }

    public synchronized String lastCode(String phone, int smsType) { return lastCodes.get(phone + "#" + smsType); }

    public synchronized List<Map<String, Object>> feedbacks() { return new ArrayList<>(feedbacks); }

    public synchronized byte[] object(String path) { return objects.get(slash(path)); }

    public synchronized List<Map<String, Object>> orders() { return new ArrayList<>(orders); }

    public synchronized Map<String, String> lastRequest(String path) {
        Map<String, String> m = lastRequests.get(slash(path));
        return m == null ? null : new LinkedHashMap<>(m);
    }

    public JsonObject content() { return content; }

    public static void main(String[] args) {
        try {
            BackendStandIn b = start(Integer.getInteger("backend.port", 8080));
            System.out.println("[backend] listening on http://127.0.0.1:" + b.port() + "/");
            Thread.currentThread().join();
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    private static String slash(String p) { return p.startsWith("/") ? p : "/" + p; }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = new LinkedHashMap<>();
            parseUrlEncoded(ex.getRequestURI().getRawQuery(), params);
            if (!method.equals("PUT")) parseBody(ex.getRequestHeaders().getFirst("Content-Type"), body, params);
            params.put("_method", method);
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null || host.isEmpty()) host = "127.0.0.1:" + port();
            String base = "http://" + host + "/";
            // An object on a bucket's sub-host (bucket.endpoint/key) is kept as /bucket/key.
            String name = host.replaceFirst(":\\d+$", "");
            String key = name.contains(".") && !name.matches("[\\d.]+") ? "/" + name.substring(0, name.indexOf('.')) + path : path;
            synchronized (this) {
                lastRequests.put(slash(path), params);
                if (method.equals("PUT")) {
                    objects.put(key, body);
                    send(ex, 200, "text/plain", new byte[0]);
                    return;
                }
                if (method.equals("GET") && objects.containsKey(key)) {
                    send(ex, 200, "application/octet-stream", objects.get(key));
                    return;
                }
            }
            String p = path.startsWith("/") ? path.substring(1) : path;
            String page = page(p, base);
            if (page != null) { send(ex, 200, "text/html; charset=utf-8", page.getBytes(UTF_8)); return; }
            if (p.startsWith("img/") && p.endsWith(".png")) { send(ex, 200, "image/png", png(p)); return; }
            JsonObject reply;
            try {
                JsonElement data;
                synchronized (this) { data = api(p, params, base); }
                reply = obj("code", 200, "message", "成功", "data", data);
            } catch (Fail f) {
                reply = obj("code", f.code, "message", f.getMessage(), "data", null);
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
    }

    private static void parseUrlEncoded(String s, Map<String, String> out) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            out.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
        }
    }

    private static void parseBody(String type, byte[] body, Map<String, String> out) {
        if (body.length == 0) return;
        String t = type == null ? "" : type.toLowerCase(Locale.ROOT);
        if (t.contains("json")) {
            JsonElement e = JsonParser.parseString(new String(body, UTF_8));
            if (!e.isJsonObject()) return;
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                JsonElement v = en.getValue();
                if (v.isJsonNull()) continue;
                out.put(en.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        } else if (t.startsWith("multipart/form-data")) {
            Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (bm.find()) parseMultipart(new String(body, ISO_8859_1), bm.group(1), out);
        } else {
            parseUrlEncoded(new String(body, UTF_8), out);
        }
    }

    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** Splits on the boundary; a file part is recorded as name -> filename, its bytes are ignored. */
    private static void parseMultipart(String body, String boundary, Map<String, String> out) {
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            if (part.startsWith("\r\n")) part = part.substring(2);
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) continue;
            String headers = part.substring(0, end), value = part.substring(end + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            Matcher n = NAME.matcher(headers), f = FILENAME.matcher(headers);
            if (n.find()) out.put(utf8(n.group(1)), utf8(f.find() ? f.group(1) : value));
        }
    }

    private static String utf8(String latin1) { return new String(latin1.getBytes(ISO_8859_1), UTF_8); }

    /**
     * Only five paths get a page, and each page's text is fixed in this method. content.json can
     * only rename the AI class and logoff paths, through aiClassPage and logoffPage.
     */
    private String page(String p, String base) {
        String ai = str(content, "aiClassPage", "aiClass.html"), logoff = str(content, "logoffPage", "logoff.html");
        if (p.equals("meirixuejingdianagreement.html"))
            return html("用户协议", "<p>欢迎使用每日学经典。使用本应用即表示您同意遵守本协议的各项条款。</p>");
        if (p.equals("meirixuejingdianprivacy.html"))
            return html("隐私政策", "<p>我们仅收集提供服务所必需的信息（如手机号、昵称、头像），不会向第三方出售您的个人信息。</p>");
        if (p.equals("meirixuejingdianCommonProblem.html"))
            return html("常见问题", "<h3>如何购买课程？</h3><p>在课程详情页点击购买并完成支付即可。</p>"
                    + "<h3>忘记密码怎么办？</h3><p>在登录页点击“忘记密码”，通过短信验证码重置。</p>");
        if (p.equals(ai))
            return html("AI课堂", "<p>AI互动课堂，跟着AI老师一起学经典。</p>");
        if (p.equals(logoff))
            return html("注销账号", "<p>注销后账号的全部数据将被清除且无法恢复，请谨慎操作。</p>"
                    + "<button onclick=\"window.android.accountCancellation()\">确认注销</button>");
        return null;
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    /** A tiny solid-colour PNG whose colour depends on the name. */
    private static byte[] png(String name) throws IOException {
        // Paths under img/ that end in .png never read a stored image. Each reply is a 16 by 16
        // PNG in one colour taken from the name's hash, with every channel kept at 128 or above.
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = (name.hashCode() & 0x7f7f7f) | 0x808080;
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private JsonElement api(String p, Map<String, String> q, String base) {
        User me = null;
        if (p.contains("/token/")) {
            Integer id = tokens.get(q.get("token"));
            me = id == null ? null : users.get(id);
            if (me == null) throw new Fail(401, "登录已失效，请重新登录");
        }
        switch (p) {
            case "sms/code": {
                String phone = need(q, "phone", "请输入手机号");
                int type;
                try { type = Integer.parseInt(q.getOrDefault("smsType", "")); } catch (NumberFormatException e) { type = 0; }
                if (type < 1 || type > 6) throw new Fail(400, "短信类型错误");
                int n = Integer.getInteger("backend.smsCodeLength", 6);
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < n; i++) sb.append(RND.nextInt(10));
                codes.put(phone + "#" + type, sb.toString());
                lastCodes.put(phone + "#" + type, sb.toString());
                // The code is never delivered to the phone here. It is only printed and stored in
                // codes and lastCodes, where tests read it back through lastCode. A new request
                // for the same phone and type replaces any earlier unused code.
                System.out.println("[backend] sms code for " + phone + " type " + type + ": " + sb);
                return null;
            }
            case "user/phoneSmsCodeLogin": {
                String phone = need(q, "phone", "请输入手机号");
                checkCode(phone, 6, q.get("smsCode"));
                useCode(phone, 6);
                User u = byPhone(phone);
                if (u == null) { u = newUser(q); u.phone = phone; }
                return login(u);
            }
            case "user/phoneLogin": {
                User u = byPhone(q.getOrDefault("phone", ""));
                String pw = q.get("password");
                if (u == null || u.password == null || pw == null || pw.isEmpty() || !u.password.equals(pw))
                    throw new Fail(400, "手机号或密码错误");
                return login(u);
            }
            case "user/wxLogin": {
                String openId = need(q, "wxOpenId", "微信授权失败");
                User u = byWx(openId);
                if (u == null) {
                    u = newUser(q);
                    u.wxOpenId = openId;
                    u.nickname = q.getOrDefault("nickname", "");
                    u.headImg = q.getOrDefault("headImg", "");
                }
                return login(u);
            }
            case "user/token/reset/phoneNew": {
                String newPhone = need(q, "newPhone", "请输入新手机号");
                String oldPhone = q.getOrDefault("oldPhone", "");
                User other = byPhone(newPhone);
                if (other != null && other != me) throw new Fail(400, "该手机号已被绑定");
                if (!oldPhone.isEmpty()) {
                    if (!oldPhone.equals(me.phone)) throw new Fail(400, "原手机号不正确");
                    checkCode(oldPhone, 4, q.get("smsOldCode"));
                    checkCode(newPhone, 5, q.get("smsNewCode"));
                    useCode(oldPhone, 4);
                    useCode(newPhone, 5);
                } else {
                    checkCode(newPhone, 3, q.get("smsNewCode"));
                    useCode(newPhone, 3);
                }
                me.phone = newPhone;
                return null;
            }
            case "user/token/binding/wx": {
                String openId = need(q, "wxOpenId", "微信授权失败");
                User other = byWx(openId);
                if (other != null && other != me) throw new Fail(400, "该微信已被其他账号绑定");
                me.wxOpenId = openId;
                return null;
            }
            case "user/reset/password/phone": {
                String phone = need(q, "phone", "请输入手机号");
                checkCode(phone, 2, q.get("smsCode"));
                useCode(phone, 2);
                String cipher = randomHex(16);
                ciphers.put(cipher, phone);
                return obj("cipher", cipher);
            }
            case "user/reset/passwordNew": {
                String phone = q.getOrDefault("phone", ""), cipher = q.getOrDefault("cipher", "");
                if (phone.isEmpty() || !phone.equals(ciphers.get(cipher))) throw new Fail(400, "验证已失效，请重新获取验证码");
                String pw = q.getOrDefault("newPassword", "");
                if (pw.isEmpty()) throw new Fail(400, "请输入新密码");
                if (!pw.equals(q.get("confirmPassword"))) throw new Fail(400, "两次输入的密码不一致");
                User u = byPhone(phone);
                if (u == null) throw new Fail(400, "该手机号未注册");
                ciphers.remove(cipher);
                u.password = pw;
                return null;
            }
            case "user/token/info": {
                JsonElement titles = content.get("titleList");
                // Learning totals, vipStatus and expireTime are fixed values here, and
                // isShowShopping is always false, whatever the user has done.
                return obj("areaCode", "86", "expireTime", "", "headImg", me.headImg, "id", me.id,
                        "isPay", me.paidCourses.isEmpty() ? 0 : 1, "isShowShopping", false, "isShowShoppingOrder", false,
                        "nickname", me.nickname, "phone", me.phone, "shoppingUrl", "", "titleName", me.titleName,
                        "totalLearnDays", 0, "totalLearnNum", 0, "vipStatus", 0, "vipTitle", "", "wxOpenId", me.wxOpenId,
                        "zhuxiaoIp", base + str(content, "logoffPage", "logoff.html"),
                        "titleList", titles == null ? new JsonArray() : titles.deepCopy());
            }
            case "user/token/updateNew": {
                String nick = q.getOrDefault("nickname", ""), head = q.getOrDefault("headImg", "");
                if (nick.isEmpty() && head.isEmpty()) throw new Fail(400, "请输入昵称");
                if (!nick.isEmpty()) { me.nickname = nick; me.perfect = true; }
                if (!head.isEmpty()) me.headImg = head;
                return null;
            }
            case "user/token/quitAccount":
                tokens.remove(q.get("token"));
                return null;
            case "user/token/deleteNew": {
                int id = me.id;
                users.remove(id);
                tokens.values().removeIf(v -> v == id);
                return new JsonPrimitive("账号已注销");
            }
            case "miaoju/index/openScreenAdvertising":
                return absolute(content.get("openScreenAdvertising"), base);
            case "miaoju/index/moreProducts":
                return absolute(content.get("moreProducts"), base);
            case "miaoju/index/contactUs":
                return absolute(content.get("contactUs"), base);
            case "appVersion/findAppVersion":
                return absolute(content.get("appVersion"), base);
            case "dailySentence/token/selectIsBuyAiCourse": {
                return obj("isBuy", me.paidCourses.contains(q.getOrDefault("courseId", "3")),
                        "url", base + str(content, "aiClassPage", "aiClass.html"));
            }
            case "course/token/findCourseDetail": {
                String id = q.getOrDefault("id", "");
                if (id.isEmpty()) id = "3";
                JsonArray courses = content.has("courses") ? content.getAsJsonArray("courses") : new JsonArray();
                for (JsonElement c : courses) {
                    if (!id.equals(c.getAsJsonObject().get("id").getAsString())) continue;
                    JsonObject o = absolute(c, base).getAsJsonObject();
                    o.addProperty("buyStatus", me.paidCourses.contains(id));
                    return o;
                }
                throw new Fail(400, "课程不存在");
            }
            case "order/token/course/add": {
                String courseId = need(q, "courseId", "课程不存在");
                Map<String, Object> order = new LinkedHashMap<>();
                order.put("userId", me.id);
                order.put("courseId", courseId);
                order.put("isIpad", q.getOrDefault("isIpad", ""));
                // The trade number, nonce, prepay id and code URL are random hex made up locally.
                // No payment provider is called, and the order is stored with paid false that
                // nothing ever changes. So paidCourses stays empty, and buyStatus, isBuy and isPay
                // never report a purchase.
                order.put("outTradeNo", "MRJD" + System.currentTimeMillis() + randomHex(3));
                order.put("paid", false);
                orders.add(order);
                return obj("nonce_str", randomHex(16), "outTradeNo", order.get("outTradeNo"),
                        "prepay_id", "wx" + randomHex(14), "code_url", "weixin://wxpay/bizpayurl?pr=" + randomHex(5));
            }
            case "userFeedback/token/add/once/feedback": {
                String text = need(q, "content", "请输入反馈内容");
                List<String> imgs = new ArrayList<>();
                for (String s : q.getOrDefault("imgUrl", "").split(",")) if (!s.trim().isEmpty()) imgs.add(s.trim());
                Map<String, Object> f = new LinkedHashMap<>();
                f.put("userId", me.id);
                f.put("content", text);
                f.put("phone", q.getOrDefault("phone", ""));
                f.put("imgUrls", imgs);
                feedbacks.add(f);
                return null;
            }
            default:
                throw new Fail(404, "接口不存在");
        }
    }

    private static String need(Map<String, String> q, String key, String msg) {
        String v = q.get(key);
        if (v == null || v.trim().isEmpty()) throw new Fail(400, msg);
        return v.trim();
    }

    private void checkCode(String phone, int type, String code) {
        String want = codes.get(phone + "#" + type);
        if (want == null || code == null || !want.equals(code.trim())) throw new Fail(400, "验证码错误");
    }

    private void useCode(String phone, int type) { codes.remove(phone + "#" + type); }

    private User byPhone(String phone) {
        if (phone == null || phone.isEmpty()) return null;
        for (User u : users.values()) if (phone.equals(u.phone)) return u;
        return null;
    }

    private User byWx(String openId) {
        for (User u : users.values()) if (openId.equals(u.wxOpenId)) return u;
        return null;
    }

    private User newUser(Map<String, String> q) {
        User u = new User();
        u.id = nextUserId++;
        u.channel = q.get("registerChanner");
        u.titleName = str(content, "defaultTitleName", "");
        users.put(u.id, u);
        return u;
    }

    private JsonObject login(User u) {
        String token = randomHex(16);
        tokens.put(token, u.id);
        return obj("token", token, "id", u.id, "nickname", u.nickname, "headImg", u.headImg, "phone", u.phone,
                "wxOpenId", u.wxOpenId, "titleName", u.titleName, "isNeedPerfect", !u.perfect);
    }

    /** A JSON object from key/value pairs, in order. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static String str(JsonObject o, String key, String def) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsString();
    }

    /** Deep copy of a content element with relative URL fields made absolute against base. */
    private static JsonElement absolute(JsonElement e, String base) {
        if (e == null) return JsonNull.INSTANCE;
        JsonElement c = e.deepCopy();
        fix(c, base);
        return c;
    }

    private static void fix(JsonElement e, String base) {
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) fix(x, base);
        if (!e.isJsonObject()) return;
        for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
            JsonElement v = en.getValue();
            if (URL_KEYS.contains(en.getKey()) && v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                String s = v.getAsString();
                if (!s.isEmpty() && !s.contains("://")) en.setValue(new JsonPrimitive(base + (s.startsWith("/") ? s.substring(1) : s)));
            } else {
                fix(v, base);
            }
        }
    }
}
