/*
 * Runs a single daemon thread, started by the first getInstance call. It drains a queue of
 * StatisticEvent objects in batches and posts each batch asynchronously. enqueue only offers to a
 * LinkedBlockingQueue created without a capacity, so callers do not wait on the network.
 */
package unnamed;

import com.fenlezo.qiaoxuan.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 列表曝光的上传线程。一次停止滚动会连着入队多条，线程等到 1 秒内不再有新的（或攒够 20 条）时
 * 合成一次上报：
 * POST https://{mobileHost}/stat/expose，表单 header={设备头}&data=[事件 JSON,...]
 */
public class ExposeUploadThread extends Thread {
    private static ExposeUploadThread instance;
    private final LinkedBlockingQueue<StatisticEvent> pending = new LinkedBlockingQueue<>();

    private ExposeUploadThread() {
        super("ExposeUploadThread");
        setDaemon(true);
    }

    public static synchronized ExposeUploadThread getInstance() {
        if (null == instance) {
            instance = new ExposeUploadThread();
            instance.start();
        }
        return instance;
    }

    public void enqueue(StatisticEvent event) {
        pending.offer(event);
    }

    @Override
    public void run() {
        List<StatisticEvent> batch = new ArrayList<>();
        while (true) {
            try {
                // take blocks until the first event arrives, then poll waits up to one second for
                // each further event. For example, three events 200 ms apart are sent together one
                // second after the last one, and a burst of 25 goes out as 20, then 5.
                batch.add(pending.take());
                StatisticEvent next;
                while (batch.size() < 20 && null != (next = pending.poll(1, TimeUnit.SECONDS))) {
                    batch.add(next);
                }
                upload(batch);
            } catch (InterruptedException e) {
                // Interruption ends the loop and, with it, the thread.
                return;
            } catch (Exception e) {
                // Any other failure is printed and the batch is then cleared below, so its events
                // are not sent again.
                e.printStackTrace();
            }
            batch.clear();
        }
    }

    private void upload(List<StatisticEvent> batch) {
        StringBuilder data = new StringBuilder("[");
        for (int i = 0; i < batch.size(); i++) {
            if (i > 0) {
                data.append(",");
            }
            data.append(batch.get(i).toString());
        }
        data.append("]");
        DeviceInfoProvider infoProvider = ReportManager.getInfoProvider();
        RequestOptions options = new RequestOptions();
        // With no provider registered, the header field is sent as an empty string.
        options.getBodyParams().put("header", null == infoProvider ? "" : infoProvider.getHeaderInfo());
        options.getBodyParams().put("data", data.toString());
        NetworkWorker.getInstance().postAsync("https://" + ServerConfig.mobileHost + "/stat/expose", new NetworkWorker.ResultCallback() {
            @Override
            public void onResult(int statusCode, String response) {
                LogUtil.d("Statistic", "expose upload: " + statusCode);
            }
        }, options);
    }
}
