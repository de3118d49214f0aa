/*
 * Serves the chat's side endpoints from JSON data and in-memory lists: the constructor reads
 * im-orders.json and im-consult.json, registers its routes on the shared StubServer, and adds one
 * pin-deal route for every deal that backend.dealList() holds at that moment. An upload is written
 * to the uploads folder under a counter-numbered, sanitised name, and a new route is added that
 * returns its bytes. history filters the archive that addMessage fills by bare JID, group and time
 * window, then returns the newest maxRow of the matches, oldest first. shift checks the target
 * against backend.im's agents and rewrites backend.im.served, so it shares the allocation state
 * that Im keeps. Forms that pass their checks are copied into the public lists.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

/**
 * The chat's side endpoints: image upload (stored under target/stub-uploads and served back),
 * the chat archive (messages a run or test adds with {@link #addMessage}), the user's orders
 * (data/im-orders.json over deals.json, by session), transfer, rating, user source, consult
 * questions, leave-message categories and messages, suggestions (data/im-consult.json), and the
 * deal and pin-deal details of the pre-sale card (deals.json; a deal's zid is "ze" + its id).
 * What users post is kept in the public lists for tests to read.
 */
public class ImService {

    /** The IM endpoints' path on the imAppHost (the app's IM base URL). */
    static final String BASE = "/im_uniform_usercenter_web/qiaoxuan/";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());
    private final Backend backend;
    private final StubServer server;
    private final JsonObject orders;
    private final JsonObject consult;
    private final File folder = new File(System.getProperty("stub.uploads", "target/stub-uploads"));
    private final AtomicInteger lastId = new AtomicInteger();
    /** The archive, each {msgId, groupId, createtime, sender{userjid}, accepter{userjid}, message}. */
    public final List<JsonObject> messages = new CopyOnWriteArrayList<>();
    /** The posted forms, as their parameters. */
    public final List<Map<String, String>> comments = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> sources = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> leaveMessages = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> suggestions = new CopyOnWriteArrayList<>();

    public ImService(Backend backend, StubServer server) throws Exception {
        this.backend = backend;
        this.server = server;
        orders = new JsonParser().parse(server.readData("im-orders.json")).getAsJsonObject();
        consult = new JsonParser().parse(server.readData("im-consult.json")).getAsJsonObject();
        // The app joins "file-service/" and "/im/upload/...": both forms of the path are served.
        server.route("/file-service//im/upload/uploadImage", this::upload);
        server.route("/file-service/im/upload/uploadImage", this::upload);
        server.route(BASE + "im/chatMessage/queryGroupMessage", this::history);
        server.route("/api/trade/order/list", request -> backend.loggedIn(request, user -> orderList(user, request)));
        server.route("/api/trade/order/detail", request -> backend.loggedIn(request, user -> orderDetail(user, request)));
        server.route(BASE + "im/shift/shiftserverelation", this::shift);
        server.route(BASE + "im/statistics/insertUserComments", this::comment);
        server.route(BASE + "im/user/updateUserSource", this::userSource);
        server.route("/api/consult", request -> consult.get("questions").toString());
        server.route(BASE + "im/thrift/getLeaveMessageSwitch", request -> categories());
        server.route(BASE + "im/thrift/createLeaveMessage", this::leaveMessage);
        server.route(BASE + "im/suggest/insertSuggestion", this::suggestion);
        server.route("/deals_n_api/wl/im/deals", this::deals);
        for (JsonObject deal : backend.dealList()) {
            String id = deal.get("productId").getAsString();
            server.route("/pin_api/products/ze" + id + "/static_info.json", request -> {
                JsonObject product = pinProduct(deal);
                product.addProperty("detail_url", page(request, id));
                JsonObject body = new JsonObject();
                body.addProperty("status", 200);
                body.add("product", product);
                return body.toString();
            });
        }
    }

    /** Adds a message to the archive, as the chat server would store it; time in ms. */
    public void addMessage(String msgId, String groupId, String senderJid, String accepterJid, String body, long time) {
        JsonObject message = new JsonObject();
        message.addProperty("msgId", msgId);
        message.addProperty("groupId", groupId);
        message.addProperty("createtime", TIME.format(Instant.ofEpochMilli(time)));
        message.add("sender", jid(senderJid));
        message.add("accepter", jid(accepterJid));
        message.addProperty("message", body);
        messages.add(message);
    }

    private static JsonObject jid(String jid) {
        JsonObject user = new JsonObject();
        user.addProperty("userjid", jid);
        return user;
    }

    static String answer(JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("responsecode", "_200");
        body.add("data", data);
        return body.toString();
    }

    static String error(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("responsecode", "_400");
        body.addProperty("errorinfo", message);
        body.addProperty("displayErrorInfo", message);
        return body.toString();
    }

    private static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** Stores the posted file (the multipart form's file part, else the raw body) and answers its URL on this server. */
    private String upload(StubServer.Request request) throws Exception {
        String type = String.valueOf(request.header("Content-Type"));
        String name = "image.jpg";
        byte[] file = request.body;
        if (type.startsWith("multipart/form-data") && type.contains("boundary=")) {
            file = null;
            // ISO-8859-1 keeps one char per byte, so the part's bytes come back unchanged.
            String body = new String(request.body, StandardCharsets.ISO_8859_1);
            for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
                int end = part.indexOf("\r\n\r\n");
                if (file == null && end > 0 && part.endsWith("\r\n") && part.substring(0, end).contains("filename=\"")) {
                    name = part.substring(0, end).replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                    file = part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                }
            }
        }
        if (file == null || file.length == 0) {
            return error("没有收到图片");
        }
        String stored = "im-" + lastId.incrementAndGet() + "-" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        folder.mkdirs();
        Files.write(new File(folder, stored).toPath(), file);
        byte[] bytes = file;
        String path = "/file-service/im/image/" + stored;
        server.route(path, get -> {
            get.file = bytes;
            return "";
        });
        JsonObject url = new JsonObject();
        url.addProperty("url", "https://" + request.header("Host") + path);
        JsonObject body = new JsonObject();
        body.addProperty("responsecode", "_200");
        body.addProperty("data", url.toString());
        return body.toString();
    }

    private static String bare(String jid) {
        return jid == null ? "" : jid.replaceAll("/.*", "");
    }

    /**
     * The user's messages (of groupId when given) in time order: with isReverse the latest maxRow
     * before endTime, else the first maxRow after beginTime (times "yyyy-MM-dd HH:mm:ss").
     */
    private String history(StubServer.Request request) {
        String user = bare(request.param("userjid"));
        if (user.isEmpty()) {
            return error("userjid 为空");
        }
        String group = request.param("groupId");
        String begin = request.param("beginTime");
        String end = request.param("endTime");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject message : messages) {
            String time = message.get("createtime").getAsString();
            boolean mine = bare(message.getAsJsonObject("sender").get("userjid").getAsString()).equals(user)
                    || bare(message.getAsJsonObject("accepter").get("userjid").getAsString()).equals(user);
            if (mine && (empty(group) || group.equals(message.get("groupId").getAsString()))
                    && (empty(begin) || time.compareTo(begin) > 0) && (empty(end) || time.compareTo(end) < 0)) {
                list.add(message);
            }
        }
        list.sort(Comparator.comparing(message -> message.get("createtime").getAsString()));
        int max = Math.max(1, Backend.parseInt(request.param("maxRow"), 20));
        // the newest page of the window (a client pages back with endTime), oldest first
        List<JsonObject> page = list.subList(Math.max(0, list.size() - max), list.size());
        JsonObject data = new JsonObject();
        data.add("results", new Gson().toJsonTree(page));
        data.addProperty("total", list.size());
        return answer(data);
    }

    private JsonObject deal(String productId) {
        for (JsonObject deal : backend.dealList()) {
            if (deal.get("productId").getAsString().equals(productId)) {
                return deal;
            }
        }
        return null;
    }

    private static String price(JsonObject deal) {
        return (deal.has("activityPrice") ? deal.get("activityPrice") : deal.get("price")).getAsString();
    }

    /** An order as the app reads it: products (name, image, price from deals.json) and their total. */
    private JsonObject order(JsonObject stored) {
        JsonObject order = new JsonObject();
        order.add("orderId", stored.get("orderId"));
        order.add("orderState", stored.get("orderState"));
        order.add("createTime", stored.get("createTime"));
        JsonArray products = new JsonArray();
        BigDecimal total = BigDecimal.ZERO;
        for (JsonElement element : stored.getAsJsonArray("products")) {
            JsonObject deal = deal(element.getAsJsonObject().get("productId").getAsString());
            JsonObject product = new JsonObject();
            product.add("productId", deal.get("productId"));
            product.add("productName", deal.get("displayName"));
            product.add("imagesUrl", deal.get("mainImage"));
            product.addProperty("curPrice", price(deal));
            product.add("count", element.getAsJsonObject().get("count"));
            total = total.add(new BigDecimal(price(deal)).multiply(new BigDecimal(product.get("count").getAsInt())));
            products.add(product);
        }
        order.add("productList", products);
        order.addProperty("totalPrice", total.toPlainString());
        return order;
    }

    private List<JsonObject> ordersOf(JsonObject user) {
        List<JsonObject> list = new ArrayList<>();
        JsonElement mine = orders.get(user.get("id").getAsString());
        for (JsonElement order : mine == null ? new JsonArray() : mine.getAsJsonArray()) {
            list.add(order.getAsJsonObject());
        }
        return list;
    }

    private static String orderAnswer(int code, String message, JsonElement results, Boolean hasNext) {
        JsonObject meta = new JsonObject();
        meta.addProperty("code", code);
        meta.addProperty("status", code == 0 ? 200 : 404);
        meta.addProperty("msg", message);
        if (hasNext != null) {
            meta.addProperty("hasNext", hasNext);
        }
        JsonObject body = new JsonObject();
        body.add("meta", meta);
        body.add("results", results);
        return body.toString();
    }

    /** The user's orders of a type (0 bought, 3 sold) and state (0 any), newest first, in pages of pageSize. */
    private String orderList(JsonObject user, StubServer.Request request) {
        int type = Backend.parseInt(request.param("type"), 0);
        int state = Backend.parseInt(request.param("orderState"), 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject order : ordersOf(user)) {
            if (order.get("type").getAsInt() == type && (state == 0 || order.get("orderState").getAsInt() == state)) {
                list.add(order);
            }
        }
        list.sort(Comparator.comparing((JsonObject order) -> order.get("createTime").getAsString()).reversed());
        int size = Math.max(1, Backend.parseInt(request.param("pageSize"), 10));
        int from = Math.min(list.size(), (Math.max(1, Backend.parseInt(request.param("pageNo"), 1)) - 1) * size);
        int to = Math.min(list.size(), from + size);
        JsonArray results = new JsonArray();
        for (JsonObject order : list.subList(from, to)) {
            results.add(order(order));
        }
        return orderAnswer(0, "success", results, to < list.size());
    }

    private String orderDetail(JsonObject user, StubServer.Request request) {
        for (JsonObject order : ordersOf(user)) {
            if (order.get("orderId").getAsString().equals(request.param("orderId"))) {
                return orderAnswer(0, "success", order(order), null);
            }
        }
        return orderAnswer(1, "订单不存在", null, null);
    }

    /**
     * Moves the served user from serverJid to newServerJid, an agent of im.json, in the allocation
     * (Im.served), unless it is served by another agent by now.
     */
    private String shift(StubServer.Request request) {
        String served = bare(request.param("servedJid"));
        String from = bare(request.param("serverJid"));
        String to = bare(request.param("newServerJid"));
        if (served.isEmpty() || to.isEmpty()) {
            return error("servedJid 或 newServerJid 为空");
        }
        boolean known = false;
        for (JsonElement agent : backend.im.data.getAsJsonArray("agents")) {
            known |= to.equals(agent.getAsJsonObject().get("jid").getAsString() + "@" + backend.im.data.get("domain").getAsString());
        }
        if (!known) {
            return error("没有这个客服");
        }
        JsonObject data = new JsonObject();
        String current = backend.im.served.get(served);
        if (to.equals(from) || (current != null && !current.equals(from))) {
            data.addProperty("status", "fail");
        } else {
            backend.im.served.put(served, to);
            data.addProperty("status", "success");
            data.addProperty("server", to);
            data.addProperty("busUid", request.param("busUid"));
        }
        return answer(data);
    }

    /** A rating: comments 2 good, 1 normal, 0 bad, from userjid1 of agent userjid2. */
    private String comment(StubServer.Request request) {
        if (empty(request.param("userjid1")) || empty(request.param("userjid2"))
                || !Arrays.asList("0", "1", "2").contains(request.param("comments"))) {
            return error("评价参数不正确");
        }
        comments.add(new LinkedHashMap<>(request.params));
        return answer(new JsonPrimitive(true));
    }

    /** Where the user came from: a product link or an order, for the agent's side. */
    private String userSource(StubServer.Request request) {
        if (empty(request.param("userjid")) || (empty(request.param("link")) && empty(request.param("orderid")))) {
            return error("来源参数不正确");
        }
        sources.add(new LinkedHashMap<>(request.params));
        return answer(new JsonPrimitive(true));
    }

    private String categories() {
        JsonObject data = new JsonObject();
        data.add("buyer", consult.get("categories"));
        return answer(data);
    }

    /** A left message, with the form's own checks: a listed category, 5 to 300 characters, an optional 11-digit phone. */
    private String leaveMessage(StubServer.Request request) {
        String detail = String.valueOf(request.param("messageDetail"));
        String phone = request.param("phoneNo");
        if (empty(request.param("userJid"))) {
            return error("userJid 为空");
        }
        if (!consult.getAsJsonArray("categories").contains(new JsonPrimitive(String.valueOf(request.param("category"))))) {
            return error("请选择问题类型");
        }
        if (detail.trim().length() < 5 || detail.length() > 300) {
            return error("请描述您的问题，5~300字之间");
        }
        if (!empty(phone) && !phone.matches("\\d{11}")) {
            return error("手机号格式不正确");
        }
        leaveMessages.add(new LinkedHashMap<>(request.params));
        return answer(new JsonPrimitive(true));
    }

    private String suggestion(StubServer.Request request) {
        if (empty(request.param("userJid")) || empty(request.param("content"))) {
            return error(empty(request.param("content")) ? "请输入意见内容再提交！" : "提交失败！");
        }
        suggestions.add(new LinkedHashMap<>(request.params));
        return answer(new JsonPrimitive(true));
    }

    /** The page a deal's card links to; its path names the product, as the chat's link rule wants. */
    private static String page(StubServer.Request request, String id) {
        return "https://" + request.header("Host") + "/h5/product?productId=" + id;
    }

    private static JsonObject pinProduct(JsonObject deal) {
        JsonObject product = new JsonObject();
        product.add("dealid", deal.get("productId"));
        product.addProperty("zid", "ze" + deal.get("productId").getAsString());
        product.add("title", deal.get("displayName"));
        product.addProperty("pin_price", price(deal));
        JsonArray images = new JsonArray();
        images.add(deal.get("mainImage"));
        product.add("shop_images", images);
        return product;
    }

    /** The deals of ids (product ids) and zids ("ze" + product id), comma separated, as the pre-sale card reads them. */
    private String deals(StubServer.Request request) {
        List<String> ids = Arrays.asList(String.valueOf(request.param("ids")).split(","));
        List<String> zids = Arrays.asList(String.valueOf(request.param("zids")).split(","));
        JsonArray result = new JsonArray();
        for (JsonObject deal : backend.dealList()) {
            String id = deal.get("productId").getAsString();
            if (ids.contains(id) || zids.contains("ze" + id)) {
                JsonObject info = new JsonObject();
                info.addProperty("id", id);
                info.addProperty("zid", "ze" + id);
                info.add("short_title", deal.get("displayName"));
                info.addProperty("price", price(deal));
                info.addProperty("category", 0);
                JsonObject image = new JsonObject();
                image.add("si1", deal.get("mainImage"));
                info.add("image_url", image);
                info.addProperty("wap_url", page(request, id));
                result.add(info);
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("status", 200);
        body.add("result", result);
        return body.toString();
    }
}
