/*
 * Each event becomes one fire-and-forget GET whose query carries the process session, the next
 * sequence number, the device header and the event's JSON.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 点击、page_view 和 page_out 事件的发送：每条事件单独一次 GET，带本进程的 session 和递增的序号，
 * 服务端据此还原页面访问顺序。
 * GET https://{mobileHost}/stat/event?session=&seq=&header=&data={事件 JSON}
 */
public class PageSeqTracker {
    /**
     * Starts at 0, so the first event sends seq 1. Being atomic, concurrent sends get distinct
     * numbers, although their requests may arrive out of order.
     */
    private static final AtomicInteger seq = new AtomicInteger();

    public static void send(StatisticEvent event) {
        DeviceInfoProvider infoProvider = ReportManager.getInfoProvider();
        RequestParams params = new RequestParams();
        params.put("session", NetworkWorker.sessionId);
        params.put("seq", String.valueOf(seq.incrementAndGet()));
        // Without a provider the header parameter is sent as an empty string.
        params.put("header", null == infoProvider ? "" : infoProvider.getHeaderInfo());
        params.put("data", event.toString());
        NetworkWorker.getInstance().getWithoutCallback(ApiUrls.buildUrl(params.build(), "https://" + ServerConfig.mobileHost + "/stat/event"));
    }
}
