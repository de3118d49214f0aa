/*
 * Serves the app's backend endpoints on StubServer: the constructor loads users.json into users by
 * phoneNum, reads deals and templates, registers routes, then builds the other endpoint groups
 * with this Backend, which share smsCodes, users and sessions. user() follows a request's
 * qx_session cookie through sessions to a phone, then to its user; loggedIn answers 401 when that
 * is null. Login takes two calls in order: sendVerifyCode stores a six-digit code and validate
 * token per phone, and phoneFastLogin checks the token, then the code, removes the entry so a
 * matched code works once, and registers a new phone or logs a known one in through passport.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stub backend's endpoints (see StubServer): hosts, passport (SMS codes, phone login,
 * sessions), shop lists, user centre and update check. Users and deals come from
 * stubs/server/data; sessions, codes and carts live in memory.
 */
public class Backend {

    static final String SESSION = "qx_session";
    private static final Gson GSON = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final StubServer server;
    /** phone -> {code, validateToken} of the last SMS sent. */
    public final Map<String, String[]> smsCodes = new ConcurrentHashMap<>();
    /** phone -> user, loaded from users.json, new accounts added on registration (Passport). */
    public final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    /** session cookie -> phone. */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    public String apkVersion = "1";
    public Passport passport;
    /** Whether the release of apkVersion must be installed (the update answer's must-update). */
    public boolean mustUpdate;
    public Stats stats;
    public Im im;
    public ImService imService;
    final JsonArray deals;
    final JsonObject templates;
    /** Hours of today's flash-sale sessions. */
    static final int[] SESSION_HOURS = {0, 10, 12, 15, 20, 22};

    public Backend(StubServer server) throws Exception {
        this.server = server;
        for (JsonElement user : new JsonParser().parse(server.readData("users.json")).getAsJsonArray()) {
            users.put(user.getAsJsonObject().get("phoneNum").getAsString(), user.getAsJsonObject());
        }
        server.route("/config/hosts", this::hosts);
        server.route("/api/passport/app/sendVerifyCode", this::sendVerifyCode);
        server.route("/api/passport/app/phoneFastLogin", this::phoneFastLogin);
        server.route("/api/trade/cart/count", request -> results(cartCount(user(request))));
        server.route("/config/update", this::update);
        deals = new JsonParser().parse(server.readData("deals.json")).getAsJsonArray();
        templates = new JsonParser().parse(server.readData("templates.json")).getAsJsonObject();
        server.route("/api/front/activity/xs/session", request -> results(sessions()));
        server.route("/api/front/activity/xs/list", this::flashList);
        server.route("/api/front/product/list", this::productList);
        server.route("/api/front/template/home", this::templates);
        server.route("/api/vip/userinfo.json", this::userInfo);
        server.route("/api/trade/user/bag", request -> loggedIn(request, user -> results(user.get("bag"))));
        server.route("/api/vip/haveSign", request -> loggedIn(request, user -> results(user.has("signed") && user.get("signed").getAsBoolean())));
        new Search(this, server);
        MessageCenter.install(this, server);
        passport = new Passport(this, server);
        new Push(this, server);
        Account.install(this, server);
        new Web(this, server);
        new Share(this, server);
        stats = new Stats(this, server);
        im = Im.install(this, server);
        imService = new ImService(this, server);
    }

    interface UserHandler {
        String handle(JsonObject user) throws Exception;
    }

    /** Runs the handler for the logged-in user; without a session the answer is 401. */
    String loggedIn(StubServer.Request request, UserHandler handler) throws Exception {
        JsonObject user = user(request);
        if (user == null) {
            request.status = 401;
            return "{\"meta\":{\"status\":401,\"msg\":\"请先登录\"}}";
        }
        return handler.handle(user);
    }

    private int cartCount(JsonObject user) {
        return user != null && user.has("cart") ? user.get("cart").getAsInt() : 0;
    }

    /** A page of a list: meta carries hasNext and total, as the app's list loader reads. */
    static String page(List<JsonObject> all, StubServer.Request request) {
        int pageNum = Math.max(1, parseInt(request.param("pageNum"), 1));
        int pageSize = Math.max(1, parseInt(request.param("pageSize"), 20));
        int from = Math.min(all.size(), (pageNum - 1) * pageSize);
        int to = Math.min(all.size(), from + pageSize);
        JsonObject body = new JsonObject();
        body.add("results", GSON.toJsonTree(all.subList(from, to)));
        JsonObject meta = new JsonObject();
        meta.addProperty("status", 200);
        meta.addProperty("hasNext", to < all.size());
        meta.addProperty("total", all.size());
        body.add("meta", meta);
        return body.toString();
    }

    static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return fallback;
        }
    }

    List<JsonObject> dealList() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement deal : deals) {
            list.add(deal.getAsJsonObject());
        }
        return list;
    }

    /** Today's sessions from the clock: past ones started, the latest started one selling now and selected. */
    List<JsonObject> sessions() {
        int hour = LocalTime.now().getHour();
        int current = 0;
        for (int i = 0; i < SESSION_HOURS.length; i++) {
            if (SESSION_HOURS[i] <= hour) {
                current = i;
            }
        }
        List<JsonObject> list = new ArrayList<>();
        for (int i = 0; i < SESSION_HOURS.length; i++) {
            JsonObject session = new JsonObject();
            session.addProperty("title", String.format("%02d:00", SESSION_HOURS[i]));
            session.addProperty("time", String.valueOf(SESSION_HOURS[i]));
            session.addProperty("type", i < current ? 1 : i == current ? 2 : 3);
            session.addProperty("selected", i == current ? 1 : 0);
            session.addProperty("dateType", 2);
            list.add(session);
        }
        return list;
    }

    /** The flash-sale deals of a session: the deals with an activity, dealt round the sessions. */
    private String flashList(StubServer.Request request) {
        int session = 0;
        for (int i = 0; i < SESSION_HOURS.length; i++) {
            if (String.valueOf(SESSION_HOURS[i]).equals(request.param("time"))) {
                session = i;
            }
        }
        List<JsonObject> list = new ArrayList<>();
        int n = 0;
        for (JsonObject deal : dealList()) {
            if (deal.has("activityInfo") && n++ % SESSION_HOURS.length == session) {
                list.add(deal);
            }
        }
        return results(list);
    }

    /**
     * Deals in pages; list=-1 is every deal, another list (or categoryId) one category. A category
     * page's filter (1 sales, 2 commission, 3 the price its item shows; else as listed) and order (0 up, 1 down) sort it.
     */
    private String productList(StubServer.Request request) {
        String category = request.param("categoryId") != null ? request.param("categoryId") : request.param("list");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject deal : dealList()) {
            if (category == null || "-1".equals(category) || deal.get("categoryId").getAsString().equals(category)) {
                list.add(deal);
            }
        }
        String filter = String.valueOf(request.param("filter"));
        String key = filter.equals("1") ? "sales" : filter.equals("2") ? "commission" : filter.equals("3") ? "price" : null;
        if (key != null) {
            Comparator<JsonObject> byKey = Comparator.comparingDouble(deal -> key.equals("price") ? Search.shownPrice(deal) : deal.get(key).getAsDouble());
            list.sort("1".equals(request.param("order")) ? byKey.reversed() : byKey);
        }
        return page(list, request);
    }

    private String templates(StubServer.Request request) {
        JsonElement list = templates.get(String.valueOf(request.param("list")));
        return results(list == null ? new JsonArray() : list);
    }

    private String userInfo(StubServer.Request request) throws Exception {
        return loggedIn(request, user -> {
            JsonObject passport = new JsonObject();
            passport.addProperty("userName", user.get("nickName").getAsString());
            passport.addProperty("imageIcon", user.has("imgUrl") ? user.get("imgUrl").getAsString() : "");
            JsonObject vip = new JsonObject();
            int level = user.get("userLevel").getAsInt();
            vip.addProperty("isVipNow", level >= 2 ? 1 : 0);
            vip.addProperty("vipLevel", level);
            vip.addProperty("inviteCode", user.has("inviteCode") ? user.get("inviteCode").getAsString() : "");
            JsonObject info = new JsonObject();
            info.add("passportInfo", passport);
            info.add("vipInfo", vip);
            return results(info);
        });
    }

    /** The logged-in user of a request (by its session cookie), or null. */
    JsonObject user(StubServer.Request request) {
        String phone = sessions.get(String.valueOf(request.cookies.get(SESSION)));
        return phone == null ? null : users.get(phone);
    }

    static String results(Object results) {
        JsonObject body = new JsonObject();
        body.add("results", GSON.toJsonTree(results));
        JsonObject meta = new JsonObject();
        meta.addProperty("status", 200);
        meta.addProperty("msg", "success");
        body.add("meta", meta);
        return body.toString();
    }

    /** Every host of the app is this server, as the client reached it. */
    private String hosts(StubServer.Request request) {
        String self = request.header("Host");
        JsonObject hosts = new JsonObject();
        for (String name : new String[]{"qiaoxuanvip", "mqiaoxuan", "outqiaoxuan", "imappqiaoxuan", "timqiaoxuan", "imqiaoxuan"}) {
            hosts.addProperty(name, self);
        }
        // The cookie domain: the host name without the port.
        hosts.addProperty("qiaodomain", self.replaceAll(":\\d+$", ""));
        JsonObject body = new JsonObject();
        body.add("hosts", hosts);
        return body.toString();
    }

    static String passport(int code, String message, int status, String desc, JsonObject data) {
        JsonObject check = new JsonObject();
        check.addProperty("status", status);
        check.addProperty("code", status);
        check.addProperty("desc", desc);
        data.add("checkResponse", check);
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        body.add("data", data);
        return body.toString();
    }

    static boolean validPhone(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /** Sends (logs) a six-digit code to a valid phone and answers its validate token. */
    private String sendVerifyCode(StubServer.Request request) {
        String phone = request.param("phoneNumber");
        if (!validPhone(phone)) {
            return passport(400, "fail", 2, "手机号格式不正确", new JsonObject());
        }
        String code = String.format("%06d", random.nextInt(1000000));
        String token = UUID.randomUUID().toString();
        smsCodes.put(phone, new String[]{code, token});
        System.out.println("SMS to " + phone + ": 验证码 " + code);
        JsonObject data = new JsonObject();
        data.addProperty("validateToken", token);
        return passport(200, "success", 1, "验证码已发送", data);
    }

    /** Logs in with the code last sent to the phone; a new phone starts a registration. */
    private String phoneFastLogin(StubServer.Request request) {
        String phone = request.param("phoneNumber");
        String[] sent = smsCodes.get(String.valueOf(phone));
        JsonObject data = new JsonObject();
        if (sent == null || !sent[1].equals(request.param("validateToken"))) {
            data.addProperty("nextOperation", 0);
            return passport(400, "fail", 15, "请先获取验证码", data);
        }
        if (!sent[0].equals(request.param("content"))) {
            data.addProperty("nextOperation", 0);
            return passport(400, "fail", 3, "验证码错误", data);
        }
        smsCodes.remove(phone);
        if (!users.containsKey(phone)) {
            // A new phone registers: it binds a WeChat next (7), then names its inviter.
            data.addProperty("nextOperation", 7);
            data.addProperty("sessionToken", passport.register(phone, null));
            return passport(200, "success", 0, "", data);
        }
        return passport.login(request, users.get(phone));
    }

    private String update(StubServer.Request request) {
        JsonObject body = new JsonObject();
        body.addProperty("version", Integer.parseInt(apkVersion));
        body.addProperty("min_version", 1);
        body.addProperty("url", "https://" + request.header("Host") + "/download/qiaoxuan.apk");
        body.addProperty("description", "修复已知问题");
        body.addProperty("must-update", mustUpdate);
        body.addProperty("min_system_version", "4.4");
        return body.toString();
    }
}
