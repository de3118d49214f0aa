package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The customer-service chat's endpoints, from data/im.json (the file stubs/xmpp/prosody.sh makes
 * Prosody's accounts from): entrances, the logged-in user's chat account pointing at the local
 * Prosody, agent allocation and agent info. An agent is online when Prosody says so (the
 * /qiaoxuan/online route of stubs/xmpp/mod_qiaoxuan.lua). Each agent serves up to its capacity of
 * users who are online; the others of its group wait in line.
 */
public class Im {

    /** The IM endpoints' path on the imAppHost (the app's IM base URL). */
    static final String BASE = "/im_uniform_usercenter_web/qiaoxuan/";
    public final JsonObject data;
    /** served user JID -> the agent JID serving it. */
    public final Map<String, String> served = new ConcurrentHashMap<>();
    /** waiting user JID -> the group it waits for, first come first. */
    public final Map<String, String> waiting = new LinkedHashMap<>();

    private Im(JsonObject data) {
        this.data = data;
    }

    static Im install(Backend backend, StubServer server) throws Exception {
        Im im = new Im(new JsonParser().parse(server.readData("im.json")).getAsJsonObject());
        server.route(BASE + "im/entrance", im::entrance);
        server.route(BASE + "im/thrift/loginUserAndGetInfo", request -> im.account(backend.user(request), request));
        server.route(BASE + "im/allocation/servedallocationAndGetInfo", request -> im.allocate(backend.user(request), request));
        server.route(BASE + "im/user/getServerInfo", request -> im.serverInfo(backend.user(request), request));
        return im;
    }

    private String jid(String node) {
        return node + "@" + data.get("domain").getAsString();
    }

    /** Whether Prosody has an available session of the bare JID; false when Prosody is not reached. */
    public boolean online(String jid) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:"
                    + data.get("httpPort").getAsInt() + "/qiaoxuan/online/" + jid).openConnection();
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(2000);
            try (InputStream in = connection.getInputStream()) {
                return in.read() == '1';
            }
        } catch (Exception e) {
            return false;
        }
    }

    private static String answer(JsonObject data) {
        JsonObject body = new JsonObject();
        body.addProperty("responsecode", "_200");
        body.add("data", data);
        return body.toString();
    }

    private static String error(String code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("responsecode", code);
        body.addProperty("errorinfo", message);
        body.addProperty("displayErrorInfo", message);
        return body.toString();
    }

    /** The entrance of a code, else the default one; a relative H5 url is on this server's host. */
    private String entrance(StubServer.Request request) {
        JsonObject entrances = data.getAsJsonObject("entrances");
        String code = String.valueOf(request.param("code"));
        JsonObject entrance = entrances.getAsJsonObject(entrances.has(code) ? code : "default").deepCopy();
        if (entrance.has("url") && entrance.get("url").getAsString().startsWith("/")) {
            entrance.addProperty("url", "https://" + request.header("Host") + entrance.get("url").getAsString());
        }
        return answer(entrance);
    }

    /** The user's chat account and the Prosody it logs in at (this server's host name, c2s port). */
    private String account(JsonObject user, StubServer.Request request) {
        if (user == null) {
            return error("_401", "请先登录");
        }
        JsonElement account = data.getAsJsonObject("users").get(user.get("id").getAsString());
        if (account == null) {
            return error("_404", "没有聊天账号");
        }
        String host = request.header("Host").replaceAll(":\\d+$", "");
        String token = UUID.randomUUID().toString().replace("-", "");
        JsonObject login = new JsonObject();
        login.addProperty("userjid", jid(account.getAsJsonObject().get("userjid").getAsString()));
        login.add("userpass", account.getAsJsonObject().get("userpass"));
        login.addProperty("token", token);
        login.addProperty("im_token", token);
        login.addProperty("xmppHost", host);
        login.addProperty("tigasehost", host);
        login.add("xmppServiceName", data.get("domain"));
        login.addProperty("idtype", 1);
        login.add("nickname", user.get("nickName"));
        login.addProperty("systemtime", String.valueOf(System.currentTimeMillis()));
        JsonObject server = new JsonObject();
        server.addProperty("server", host);
        server.add("port", data.get("c2sPort"));
        server.addProperty("encrypt", false);
        JsonObject info = new JsonObject();
        info.add("loginInfo", login);
        JsonArray servers = new JsonArray();
        servers.add(server);
        info.add("servers", servers);
        info.add("pingInterval", data.get("pingInterval"));
        return answer(info);
    }

    private JsonObject agent(String jid) {
        for (JsonElement agent : data.getAsJsonArray("agents")) {
            if (jid(agent.getAsJsonObject().get("jid").getAsString()).equals(jid)) {
                return agent.getAsJsonObject();
            }
        }
        return null;
    }

    /** An agent as the chat reads it: nickname, onlinestatus 1 online else 0, the welcome text. */
    private JsonObject userInfo(JsonObject agent) {
        String jid = jid(agent.get("jid").getAsString());
        JsonObject info = new JsonObject();
        info.addProperty("userjid", jid);
        info.add("nickname", agent.get("nickname"));
        info.addProperty("onlinestatus", online(jid) ? 1 : 0);
        info.addProperty("isWelmsg", agent.get("welmsg").getAsString().isEmpty() ? 0 : 1);
        info.add("welmsg", agent.get("welmsg"));
        return info;
    }

    private String serverInfo(JsonObject user, StubServer.Request request) {
        JsonObject agent = agent(String.valueOf(request.param("serverJid")));
        if (user == null || agent == null) {
            return user == null ? error("_401", "请先登录") : error("_404", "没有这个客服");
        }
        JsonObject info = new JsonObject();
        info.add("userInfo", userInfo(agent));
        return answer(info);
    }

    /**
     * Gives the user (busUid = the agents' group) the agent already serving it, the asked agent
     * (serverJid) when online, or once no one of the group waits ahead an online agent of the
     * group below its capacity; else station = how many wait ahead, or -1 when none is online.
     * Users gone from Prosody no longer count as served or waiting.
     */
    private synchronized String allocate(JsonObject user, StubServer.Request request) {
        JsonElement account = user == null ? null : data.getAsJsonObject("users").get(user.get("id").getAsString());
        if (account == null) {
            return error("_401", "请先登录");
        }
        String me = jid(account.getAsJsonObject().get("userjid").getAsString());
        served.keySet().removeIf(jid -> !jid.equals(me) && !online(jid));
        waiting.keySet().removeIf(jid -> !jid.equals(me) && !online(jid));
        String group = String.valueOf(request.param("busUid"));
        String agent = served.get(me) != null && online(served.get(me)) ? served.get(me) : null;
        if (agent == null) {
            served.remove(me);
        }
        String asked = request.param("serverJid");
        if (agent == null && asked != null && agent(asked) != null && online(asked)) {
            agent = asked;
        }
        int ahead = 0;
        for (Map.Entry<String, String> entry : waiting.entrySet()) {
            if (entry.getKey().equals(me)) {
                break;
            }
            ahead += entry.getValue().equals(group) ? 1 : 0;
        }
        boolean any = false;
        for (JsonElement element : data.getAsJsonArray("agents")) {
            JsonObject candidate = element.getAsJsonObject();
            String jid = jid(candidate.get("jid").getAsString());
            if (agent == null && candidate.get("group").getAsString().equals(group) && online(jid)) {
                any = true;
                if (ahead == 0 && Collections.frequency(served.values(), jid) < candidate.get("capacity").getAsInt()) {
                    agent = jid;
                }
            }
        }
        JsonObject status = new JsonObject();
        JsonObject answer = new JsonObject();
        if (agent != null) {
            served.put(me, agent);
            waiting.remove(me);
            status.addProperty("status", "success");
            status.addProperty("server", agent);
            answer.add("userInfo", userInfo(agent(agent)));
        } else if (!any) {
            waiting.remove(me);
            status.addProperty("status", "offline");
            status.addProperty("station", -1);
        } else {
            waiting.putIfAbsent(me, group);
            status.addProperty("status", "queue");
            status.addProperty("station", ahead);
            status.addProperty("isInnerScope", false);
        }
        answer.add("servedallocationInfo", status);
        return answer(answer);
    }
}
