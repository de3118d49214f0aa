package server;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The push endpoints: device registrations by push token and status reports of the messages the
 * app received, kept in memory. A tapped push's message-centre message is marked read by {@link MessageCenter}.
 */
public class Push {

    /** push token -> the device's registration (its query, and the user's phone when logged in). */
    private final Map<String, JsonObject> devices = new ConcurrentHashMap<>();
    /** The status reports, oldest first. */
    private final List<JsonObject> reports = new CopyOnWriteArrayList<>();
    private final Backend backend;

    public Push(Backend backend, StubServer server) {
        this.backend = backend;
        server.route("/push/deviceinfo/qiaoxuan", this::registerDevice);
        server.route("/push/reportstatus", this::reportStatus);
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
}
