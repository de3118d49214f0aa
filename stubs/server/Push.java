package server;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The push endpoints: device registrations by push token, status reports of the messages the
 * app received, and message-centre messages marked read from a tapped push. All kept in memory.
 */
public class Push {

    /** push token -> the device's registration (its query, and the user's phone when logged in). */
    private final Map<String, JsonObject> devices = new ConcurrentHashMap<>();
    /** The status reports, oldest first. */
    private final List<JsonObject> reports = new CopyOnWriteArrayList<>();
    /** Ids of message-centre messages marked read. */
    private final Set<String> read = ConcurrentHashMap.newKeySet();
    private final Backend backend;

    public Push(Backend backend, StubServer server) {
        this.backend = backend;
        server.route("/push/deviceinfo/qiaoxuan", this::registerDevice);
        server.route("/push/reportstatus", this::reportStatus);
        server.route("/msgcenter/group/msgtoread/v1", this::markRead);
    }

    private static JsonObject params(StubServer.Request request) {
        JsonObject params = new JsonObject();
        request.params.forEach(params::addProperty);
        return params;
    }

    private static String missing(StubServer.Request request, String name) {
        request.status = 400;
        return "{\"meta\":{\"status\":400,\"msg\":\"" + name + " missing\"}}";
    }

    /** Registers (or re-registers) the device under its token, for the user of the session if any. */
    private String registerDevice(StubServer.Request request) {
        String token = request.param("token");
        if (token == null || token.isEmpty()) {
            return missing(request, "token");
        }
        JsonObject device = params(request);
        JsonObject user = backend.user(request);
        if (user != null) {
            device.add("phone", user.get("phoneNum"));
        }
        devices.put(token, device);
        return Backend.results(device);
    }

    /** Keeps a status report of a message the app received (shown or not, and its order). */
    private String reportStatus(StubServer.Request request) {
        if (request.param("pushid") == null) {
            return missing(request, "pushid");
        }
        reports.add(params(request));
        return Backend.results(true);
    }

    /** Marks a message-centre message read (the id of a tapped push's msgcenterid). */
    private String markRead(StubServer.Request request) {
        String id = request.param("id");
        if (id == null || id.isEmpty()) {
            return missing(request, "id");
        }
        read.add(id);
        return Backend.results(true);
    }
}
