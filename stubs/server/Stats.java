package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The statistics endpoints: the report log (batches of "prefix|yyMMddHHmmss|tags" records signed
 * with the key), page events (clicks, page_view, page_out, one a request, with session and
 * sequence) and list exposures (a JSON array a request). What arrives is kept in memory, each
 * record or event with the device header it came with.
 */
public class Stats {

    /** The key's salt, shared with the app. */
    private static final String SALT = "SALT_PLACEHOLDER_";
    /** Report records: prefix, time, tags, header. */
    public final List<JsonObject> records = new CopyOnWriteArrayList<>();
    /** Page events as sent, with session, seq and header added. */
    public final List<JsonObject> events = new CopyOnWriteArrayList<>();
    /** Exposed items as sent, with header added. */
    public final List<JsonObject> exposures = new CopyOnWriteArrayList<>();

    public Stats(Backend backend, StubServer server) {
        server.route("/mobilelog/applog/mobilelog.gif", this::log);
        server.route("/stat/event", this::event);
        server.route("/stat/expose", this::expose);
    }

    private static String answer(StubServer.Request request, int status, String msg) {
        request.status = status;
        return "{\"meta\":{\"status\":" + status + ",\"msg\":\"" + msg + "\"}}";
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    /** A batch of report records; the key must be the MD5 of the salt and the data. */
    private String log(StubServer.Request request) throws Exception {
        String data = request.param("data");
        if (data == null || data.isEmpty() || request.param("header") == null) {
            return answer(request, 400, "data or header missing");
        }
        if (!md5(SALT + data).equalsIgnoreCase(String.valueOf(request.param("key")))) {
            return answer(request, 403, "bad key");
        }
        for (String line : data.split(";")) {
            String[] parts = line.split("\\|", 3);
            if (parts.length < 3 || !parts[1].matches("\\d{12}")) {
                return answer(request, 400, "bad record " + line);
            }
            JsonObject record = new JsonObject();
            record.addProperty("prefix", parts[0]);
            record.addProperty("time", parts[1]);
            record.addProperty("tags", parts[2]);
            record.addProperty("header", request.param("header"));
            records.add(record);
        }
        return answer(request, 200, "success");
    }

    /** One page event (click, page_view, page_out). */
    private String event(StubServer.Request request) {
        JsonObject event;
        try {
            event = new JsonParser().parse(request.param("data")).getAsJsonObject();
        } catch (RuntimeException e) {
            return answer(request, 400, "bad data");
        }
        if (!event.has("event_type") || request.param("seq") == null) {
            return answer(request, 400, "event_type or seq missing");
        }
        event.addProperty("session", request.param("session"));
        event.addProperty("seq", Integer.parseInt(request.param("seq")));
        event.addProperty("header", request.param("header"));
        events.add(event);
        return answer(request, 200, "success");
    }

    /** A batch of exposed list items. */
    private String expose(StubServer.Request request) {
        List<JsonObject> batch = new java.util.ArrayList<>();
        try {
            for (JsonElement item : new JsonParser().parse(request.param("data")).getAsJsonArray()) {
                JsonObject exposure = item.getAsJsonObject();
                exposure.addProperty("header", request.param("header"));
                batch.add(exposure);
            }
        } catch (RuntimeException e) {
            return answer(request, 400, "bad data");
        }
        exposures.addAll(batch);
        return answer(request, 200, "success");
    }
}
