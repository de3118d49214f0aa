package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The message centre's endpoints: groups and their messages from data/msgcenter.json (newest
 * first), with each user's read and deleted state in memory. Fetching a group's messages marks
 * them read. Template-5 messages are deleted item by item; one whose items are all gone is gone.
 * An h5_url starting with "/" is answered on this server's host.
 */
public class MessageCenter {

    private final JsonArray groups;
    /** user id -> ids of the messages the user has read. */
    private final Map<String, Set<String>> read = new ConcurrentHashMap<>();
    /** user id -> ids of the deleted messages and template-5 items. */
    private final Map<String, Set<String>> deleted = new ConcurrentHashMap<>();
    /** user id -> ids of the deleted groups. */
    private final Map<String, Set<String>> deletedGroups = new ConcurrentHashMap<>();

    private MessageCenter(JsonArray groups) {
        this.groups = groups;
    }

    public static void install(Backend backend, StubServer server) throws Exception {
        MessageCenter center = new MessageCenter(new JsonParser().parse(server.readData("msgcenter.json"))
                .getAsJsonObject().getAsJsonArray("groups"));
        server.route("/msgcenter/group/list/v1", request -> backend.loggedIn(request, user -> Backend.results(center.groupList(user, request))));
        server.route("/msgcenter/list/v1", request -> backend.loggedIn(request, user -> center.messageList(user, request)));
        server.route("/msgcenter/delgroup/v1", request -> backend.loggedIn(request, user -> center.deleteGroup(user, request)));
        server.route("/msgcenter/group/del/v1", request -> backend.loggedIn(request, user -> center.deleteMessages(user, request)));
        server.route("/msgcenter/group/msgtoread/v1", request -> backend.loggedIn(request, user -> center.markRead(user, request)));
    }

    private static Set<String> of(Map<String, Set<String>> state, JsonObject user) {
        return state.computeIfAbsent(user.get("id").getAsString(), id -> ConcurrentHashMap.newKeySet());
    }

    /** The user's group of that id, or null when there is none or it is deleted. */
    private JsonObject group(JsonObject user, String groupId) {
        for (JsonElement group : groups) {
            String id = group.getAsJsonObject().get("group_id").getAsString();
            if (id.equals(groupId) && !of(deletedGroups, user).contains(id)) {
                return group.getAsJsonObject();
            }
        }
        return null;
    }

    /** The group's messages the user still has, as the app reads them: state 1 read, 0 unread. */
    private List<JsonObject> messages(JsonObject user, JsonObject group, StubServer.Request request) {
        Set<String> gone = of(deleted, user);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : group.getAsJsonArray("messages")) {
            JsonObject message = element.getAsJsonObject().deepCopy();
            String id = message.get("id").getAsString();
            if (gone.contains(id)) {
                continue;
            }
            JsonElement content = message.get("content");
            if (content.isJsonArray()) {
                JsonArray items = new JsonArray();
                for (JsonElement item : content.getAsJsonArray()) {
                    if (!gone.contains(item.getAsJsonObject().get("id").getAsString())) {
                        items.add(onThisHost(item.getAsJsonObject(), request));
                    }
                }
                if (items.size() == 0) {
                    continue;
                }
                message.add("content", items);
            } else {
                onThisHost(content.getAsJsonObject(), request);
            }
            message.addProperty("state", of(read, user).contains(id) ? 1 : 0);
            list.add(message);
        }
        return list;
    }

    private static JsonObject onThisHost(JsonObject template, StubServer.Request request) {
        if (template.has("h5_url") && template.get("h5_url").getAsString().startsWith("/")) {
            template.addProperty("h5_url", "https://" + request.header("Host") + template.get("h5_url").getAsString());
        }
        return template;
    }

    /** The user's groups, each with its unread count and its latest message. */
    private List<JsonObject> groupList(JsonObject user, StubServer.Request request) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : groups) {
            JsonObject group = group(user, element.getAsJsonObject().get("group_id").getAsString());
            if (group == null) {
                continue;
            }
            List<JsonObject> messages = messages(user, group, request);
            int unread = 0;
            for (JsonObject message : messages) {
                unread += 1 - message.get("state").getAsInt();
            }
            JsonObject answer = new JsonObject();
            for (String key : new String[]{"group_id", "group_name", "group_icon"}) {
                answer.add(key, group.get(key));
            }
            answer.addProperty("unreadcounts", unread);
            JsonArray latest = new JsonArray();
            if (!messages.isEmpty()) {
                latest.add(messages.get(0));
            }
            answer.add("messages", latest);
            list.add(answer);
        }
        return list;
    }

    private static String notFound(StubServer.Request request) {
        request.status = 404;
        return "{\"meta\":{\"status\":404,\"msg\":\"消息不存在\"}}";
    }

    /** A group's messages as they were; from now on they are read. */
    private String messageList(JsonObject user, StubServer.Request request) {
        JsonObject group = group(user, request.param("group_id"));
        if (group == null) {
            return notFound(request);
        }
        List<JsonObject> messages = messages(user, group, request);
        for (JsonObject message : messages) {
            of(read, user).add(message.get("id").getAsString());
        }
        return Backend.results(messages);
    }

    /** Marks one of the user's messages read (a tapped push's msgcenterid). */
    private String markRead(JsonObject user, StubServer.Request request) {
        for (JsonElement element : groups) {
            JsonObject group = group(user, element.getAsJsonObject().get("group_id").getAsString());
            for (JsonObject message : group == null ? Collections.<JsonObject>emptyList() : messages(user, group, request)) {
                if (message.get("id").getAsString().equals(request.param("id"))) {
                    of(read, user).add(request.param("id"));
                    return Backend.results(true);
                }
            }
        }
        return notFound(request);
    }

    private String deleteGroup(JsonObject user, StubServer.Request request) {
        JsonObject group = group(user, request.param("group_id"));
        if (group == null) {
            return notFound(request);
        }
        of(deletedGroups, user).add(group.get("group_id").getAsString());
        return Backend.results(true);
    }

    /** Deletes the ids (comma-separated) of the group's messages or template-5 items the user still has. */
    private String deleteMessages(JsonObject user, StubServer.Request request) {
        JsonObject group = group(user, request.param("group_id"));
        List<String> ids = request.param("id") == null ? Collections.emptyList() : Arrays.asList(request.param("id").split(","));
        List<String> found = new ArrayList<>();
        if (group != null) {
            for (JsonObject message : messages(user, group, request)) {
                JsonElement content = message.get("content");
                if (ids.contains(message.get("id").getAsString())) {
                    found.add(message.get("id").getAsString());
                } else if (content.isJsonArray()) {
                    for (JsonElement item : content.getAsJsonArray()) {
                        if (ids.contains(item.getAsJsonObject().get("id").getAsString())) {
                            found.add(item.getAsJsonObject().get("id").getAsString());
                        }
                    }
                }
            }
        }
        if (found.isEmpty()) {
            return notFound(request);
        }
        of(deleted, user).addAll(found);
        return Backend.results(true);
    }
}
