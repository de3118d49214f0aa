/*
 * Builds click statistic events from item data and a page position, then hands them to
 * StatisticDispatcher. The shorter overloads read the position from PagePosManager at the moment
 * of the call, while buildAndSend takes an explicit position and can be called directly.
 */
package unnamed;

public class EventTracker {
    public static void reportEvent(String zid, String itemId, String jumpUrl, String posId, String eventType) {
        // The five-argument form passes an empty department id, not null.
        reportEvent(zid, itemId, jumpUrl, posId, "", eventType);
    }

    public static void reportEvent(String zid, String itemId, String jumpUrl, String posId, String deptId, String configedEventType) {
        String posType = PagePosManager.getCurrentPosType();
        String posValue = PagePosManager.getCurrentPosValue();
        buildAndSend(posType, posValue, zid, itemId, jumpUrl, posId, deptId, configedEventType);
    }

    public static void buildAndSend(String posType, String posValue, String zid, String itemId, String jumpUrl, String posId, String deptId, String configedEventType) {
        StatisticEvent event = new StatisticEvent();
        event.posType = posType;
        event.posValue = posValue;
        event.zid = zid;
        event.itemId = itemId;
        event.jumpUrl = jumpUrl;
        event.posId = posId;
        event.deptId = deptId;
        // Only null falls back to "page_clicks"; an empty string is kept as the event type.
        String eventType = null == configedEventType ? "page_clicks" : configedEventType;
        event.eventType = eventType;

        sendEvent(event);
    }

    public static void sendEvent(StatisticEvent event) {
        StatisticDispatcher.dispatch(event, 3);
    }
}
