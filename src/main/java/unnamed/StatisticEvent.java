package unnamed;

/**
 * 一条统计事件：点击、page_view、page_out(extra 带 {"timer":秒}) 或列表曝光。
 * toString 是上报用的 JSON，只带有值的字段。
 */
public class StatisticEvent {
    public String posType;
    public String posValue;
    //上一页标识
    public String prePosValue;
    public String eventType;
    public String extra;
    public String zid;
    public String itemId;
    public String jumpUrl;
    public String posId;
    public String deptId;
    // 曝光
    public String modelName;
    public String sourceType;
    public String id;
    public String position;
    public long timestamp;
    // H5 tracklogs
    public String modelIndex;
    public String modelItemIndex;
    public String modelId;
    public String visitType;
    public String refer;

    @Override
    public String toString() {
        JsonObjectWrapper json = new JsonObjectWrapper();
        put(json, "pos_type", posType);
        put(json, "pos_value", posValue);
        put(json, "pre_pos_value", prePosValue);
        put(json, "event_type", eventType);
        put(json, "extra", extra);
        put(json, "zid", zid);
        put(json, "item_id", itemId);
        put(json, "jump_url", jumpUrl);
        put(json, "pos_id", posId);
        put(json, "dept_id", deptId);
        put(json, "model_name", modelName);
        put(json, "sourcetype", sourceType);
        put(json, "id", id);
        put(json, "position", position);
        if (timestamp != 0) {
            json.putLong("timestamp", timestamp);
        }
        put(json, "model_index", modelIndex);
        put(json, "model_item_index", modelItemIndex);
        put(json, "model_id", modelId);
        put(json, "visit_type", visitType);
        put(json, "refer", refer);
        return json.toString();
    }

    private static void put(JsonObjectWrapper json, String name, String value) {
        if (value != null) {
            json.putString(name, value);
        }
    }
}
