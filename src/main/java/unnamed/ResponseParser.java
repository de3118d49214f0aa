package unnamed;

/**
 * A list item that reads itself from a load's answer: parse turns the answer into items for the
 * session, getSelfValue fills one item from one JSON object.
 */
public interface ResponseParser {
    void parse(LoadTask task, LoadSession session, String json, long loadId);

    ResponseParser getSelfValue(LoadTask task, JsonObjectWrapper json) throws Exception;
}
