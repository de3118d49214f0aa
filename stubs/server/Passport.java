package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stub backend's account endpoints beyond phone login: WeChat login and verification, phone
 * binding and change, registration (a new account gets a phone, a WeChat and an inviter) and the
 * invite codes. WeChat itself is absent: its authorization codes are a sign-in stand-in, a code
 * the run supplies in {@link #weChatCodes} standing for a WeChat account (a unionId), used once.
 * The default invite code and the tutor picture come from stubs/server/data/passport.json.
 */
public class Passport {

    /** WeChat authorization code -> unionId of the WeChat account that granted it. */
    public final Map<String, String> weChatCodes = new ConcurrentHashMap<>();
    /** Registration token -> the new account so far: phoneNum and unionId as they are given. */
    final Map<String, JsonObject> registrations = new ConcurrentHashMap<>();
    /** Phone-change token (answered by the WeChat check) -> phone of the account it verified. */
    final Map<String, String> verified = new ConcurrentHashMap<>();
    private final Backend backend;
    private final JsonObject settings;
    private final String tutorImage;

    Passport(Backend backend, StubServer server) throws Exception {
        this.backend = backend;
        settings = new JsonParser().parse(server.readData("passport.json")).getAsJsonObject();
        tutorImage = server.readData(settings.get("defaultInviteNew").getAsString());
        server.route("/api/passport/app/login", this::weChatLogin);
        server.route("/api/passport/app/bindPhone", this::bindPhone);
        server.route("/api/passport/app/phoneRegister", this::phoneRegister);
        server.route("/api/passport/app/getInviteUser", this::inviteUser);
        server.route("/api/passport/app/inviteCode", this::inviteCode);
        server.route("/api/passport/user/checkWeChat", this::checkWeChat);
        server.route("/api/passport/user/updatePhone", this::updatePhone);
        server.route("/api/passport/app/getInviteDefault", this::inviteDefault);
        // The picture is a BMP whose bytes are all ASCII, so it passes through the server's text body unchanged.
        server.route("/" + settings.get("defaultInviteNew").getAsString(), request -> tutorImage);
    }

    /** Logs the user in: a blocked one is told so (3), any other gets a session (4) and its data. */
    String login(StubServer.Request request, JsonObject user) {
        JsonObject data = new JsonObject();
        if (user.has("blocked") && user.get("blocked").getAsBoolean()) {
            data.addProperty("nextOperation", 3);
            return Backend.passport(200, "success", 0, "", data);
        }
        String session = UUID.randomUUID().toString();
        backend.sessions.put(session, user.get("phoneNum").getAsString());
        request.setCookie(Backend.SESSION, session);
        data.addProperty("nextOperation", 4);
        data.addProperty("sessionToken", session);
        data.add("userResponse", user);
        return Backend.passport(200, "success", 0, "", data);
    }

    /** Starts a new account with what is known of it and answers the token the next steps send. */
    String register(String phone, String unionId) {
        JsonObject registration = new JsonObject();
        registration.addProperty("phoneNum", phone);
        registration.addProperty("unionId", unionId);
        String token = UUID.randomUUID().toString();
        registrations.put(token, registration);
        return token;
    }

    private static String fail(int status, String desc) {
        JsonObject data = new JsonObject();
        data.addProperty("nextOperation", 0);
        return Backend.passport(400, "fail", status, desc, data);
    }

    /** The WeChat account of a code, or null; a code serves once. */
    private String weChatAccount(StubServer.Request request) {
        String code = request.param("code");
        return code == null ? null : weChatCodes.remove(code);
    }

    private JsonObject userByField(String field, String value) {
        for (JsonObject user : backend.users.values()) {
            if (user.has(field) && user.get(field).getAsString().equals(value)) {
                return user;
            }
        }
        return null;
    }

    /** Checks the SMS code last sent to a phone, as phone login does; null when it is right. */
    private String wrongSmsCode(StubServer.Request request, String phone) {
        String[] sent = backend.smsCodes.get(String.valueOf(phone));
        if (sent == null || !sent[1].equals(request.param("validateToken"))) {
            return fail(15, "请先获取验证码");
        }
        if (!sent[0].equals(request.param("content"))) {
            return fail(3, "验证码错误");
        }
        backend.smsCodes.remove(phone);
        return null;
    }

    /** The next step of a registration: an inviter is asked for once phone and WeChat are known. */
    private String askInviteCode(String token) {
        JsonObject data = new JsonObject();
        data.addProperty("nextOperation", 2);
        data.addProperty("sessionToken", token);
        data.addProperty("defaultInviteCode", settings.get("defaultInviteCode").getAsString());
        return Backend.passport(200, "success", 0, "", data);
    }

    /** WeChat login: a bound WeChat logs its user in, a new one registers and binds a phone first (1). */
    private String weChatLogin(StubServer.Request request) {
        String unionId = weChatAccount(request);
        if (unionId == null) {
            return fail(4, "微信授权失败，请重试");
        }
        JsonObject user = userByField("unionId", unionId);
        if (user != null) {
            return login(request, user);
        }
        JsonObject data = new JsonObject();
        data.addProperty("nextOperation", 1);
        data.addProperty("sessionToken", register(null, unionId));
        return Backend.passport(200, "success", 0, "", data);
    }

    /** Binds a phone to a WeChat registration: an existing account without WeChat takes it, a new phone goes on to the invite code. */
    private String bindPhone(StubServer.Request request) {
        String phone = request.param("phoneNumber");
        JsonObject registration = registrations.get(String.valueOf(request.param("sessionToken")));
        if (registration == null) {
            return fail(5, "登录已过期，请重新登录");
        }
        String wrong = wrongSmsCode(request, phone);
        if (wrong != null) {
            return wrong;
        }
        JsonObject user = backend.users.get(phone);
        if (user == null) {
            registration.addProperty("phoneNum", phone);
            return askInviteCode(request.param("sessionToken"));
        }
        if (user.has("unionId")) {
            return fail(6, "该手机号已绑定其他微信");
        }
        registrations.remove(request.param("sessionToken"));
        user.add("unionId", registration.get("unionId"));
        return login(request, user);
    }

    /** Binds WeChat to a phone registration (phone login of a new phone answered 7). */
    private String phoneRegister(StubServer.Request request) {
        JsonObject registration = registrations.get(String.valueOf(request.param("sessionToken")));
        if (registration == null) {
            return fail(5, "登录已过期，请重新登录");
        }
        String unionId = weChatAccount(request);
        if (unionId == null) {
            return fail(4, "微信授权失败，请重试");
        }
        if (userByField("unionId", unionId) != null) {
            return fail(6, "该微信已绑定其他账号");
        }
        registration.addProperty("unionId", unionId);
        return askInviteCode(request.param("sessionToken"));
    }

    /** Who owns an invite code, shown before it is submitted; the answer keeps the registration token. */
    private String inviteUser(StubServer.Request request) {
        if (!registrations.containsKey(String.valueOf(request.param("sessionToken")))) {
            return fail(5, "登录已过期，请重新登录");
        }
        JsonObject inviter = userByField("inviteCode", String.valueOf(request.param("inviteCode")));
        if (inviter == null) {
            return fail(7, "邀请码不存在");
        }
        JsonObject shown = new JsonObject();
        for (String field : new String[]{"nickName", "imgUrl", "inviteCode"}) {
            shown.add(field, inviter.get(field));
        }
        JsonObject data = new JsonObject();
        data.addProperty("nextOperation", 4);
        data.addProperty("sessionToken", request.param("sessionToken"));
        data.add("userResponse", shown);
        return Backend.passport(200, "success", 0, "", data);
    }

    /** Submits the inviter's code: the registration becomes an account and is logged in. */
    private String inviteCode(StubServer.Request request) {
        JsonObject registration = registrations.get(String.valueOf(request.param("sessionToken")));
        if (registration == null || registration.get("phoneNum").isJsonNull() || registration.get("unionId").isJsonNull()) {
            return fail(5, "登录已过期，请重新登录");
        }
        JsonObject inviter = userByField("inviteCode", String.valueOf(request.param("inviteCode")));
        if (inviter == null) {
            return fail(7, "邀请码不存在");
        }
        registrations.remove(request.param("sessionToken"));
        String phone = registration.get("phoneNum").getAsString();
        String id = String.valueOf(100000 + backend.users.size() + 1);
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("phoneNum", phone);
        user.addProperty("nickName", "用户" + phone.substring(7));
        user.addProperty("userLevel", 1);
        user.addProperty("roleId", 1);
        user.addProperty("inviteCode", "QX" + id);
        user.add("unionId", registration.get("unionId"));
        user.add("parentId", inviter.get("id"));
        backend.users.put(phone, user);
        return login(request, user);
    }

    /** Verifies the logged-in user by the WeChat bound to the account; the token answered allows one phone change. */
    private String checkWeChat(StubServer.Request request) throws Exception {
        return backend.loggedIn(request, user -> {
            String unionId = weChatAccount(request);
            if (unionId == null || !user.has("unionId") || !user.get("unionId").getAsString().equals(unionId)) {
                return fail(8, "请使用当前账号绑定的微信进行验证");
            }
            String token = UUID.randomUUID().toString();
            verified.put(token, user.get("phoneNum").getAsString());
            JsonObject data = new JsonObject();
            data.addProperty("nextOperation", 4);
            data.addProperty("sessionToken", token);
            return Backend.passport(200, "success", 0, "", data);
        });
    }

    /** Moves a verified account to a new phone checked by SMS; its sessions follow it. */
    private String updatePhone(StubServer.Request request) {
        String phone = request.param("phoneNum");
        String old = verified.get(String.valueOf(request.param("sessionToken")));
        if (old == null) {
            return fail(5, "登录已过期，请重新登录");
        }
        String wrong = wrongSmsCode(request, phone);
        if (wrong != null) {
            return wrong;
        }
        if (backend.users.containsKey(phone)) {
            return fail(6, "该手机号已被其他账号绑定");
        }
        verified.remove(request.param("sessionToken"));
        JsonObject user = backend.users.remove(old);
        user.addProperty("phoneNum", phone);
        backend.users.put(phone, user);
        backend.sessions.replaceAll((session, owner) -> owner.equals(old) ? phone : owner);
        return login(request, user);
    }

    /** The tutor's picture, served beside the endpoints. */
    private String inviteDefault(StubServer.Request request) {
        JsonObject data = new JsonObject();
        data.addProperty("defaultInviteNew", "https://" + request.header("Host") + "/" + settings.get("defaultInviteNew").getAsString());
        JsonObject body = new JsonObject();
        body.addProperty("code", 200);
        body.add("data", data);
        return body.toString();
    }
}
