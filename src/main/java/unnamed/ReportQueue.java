/*
 * Buffers report records and uploads them in batches. A flush is triggered when 20 records are
 * pending, every five minutes by a Timer started in the constructor, or by an explicit flush, and
 * each one runs upload on a background thread through Tao800Application.runInBackground. upload
 * drains the shared queue into one semicolon-separated string and sends it as a GET request
 * carrying its key, the device header and the data.
 */
package unnamed;

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

public class ReportQueue {
    private LinkedBlockingQueue<ReportRecord> pending = new LinkedBlockingQueue<>();

    ReportQueue() {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                ReportQueue.this.scheduleFlush();
            }
        }, 0L, 300000);
    }

    void add(String prefix, List<String> tags) {
        enqueue(new ReportRecord(prefix, tags));
    }

    private void enqueue(ReportRecord record) {
        this.pending.offer(record);
        // With 19 pending, the 20th offer triggers a flush; further offers while the queue is
        // still at or above 20 trigger more.
        if (this.pending.size() >= 20) {
            scheduleFlush();
        }
    }

    private void scheduleFlush() {
        try {
            Tao800Application.runInBackground(new Runnable() {
                @Override
                public void run() {
                    ReportQueue.this.upload(ReportQueue.this.pending);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void flush() {
        scheduleFlush();
    }

    private void upload(LinkedBlockingQueue<ReportRecord> queue) {
        // An empty queue sends nothing.
        if (queue.size() != 0) {
            try {
                // The header is fetched before draining, so if this throws, the records remain for
                // the next flush.
                String headerInfo = ReportManager.getInfoProvider().getHeaderInfo();
                StringBuilder sb = new StringBuilder();
                while (!queue.isEmpty()) {
                    sb.append(queue.poll().toString());
                    sb.append(";");
                }
                // Drops the trailing semicolon, e.g. two records give a|t|x;b|t|y.
                sb.deleteCharAt(sb.length() - 1);
                String data = sb.toString();
                RequestParams params = new RequestParams();
                System.currentTimeMillis();
                params.put("key", ReportManager.md5Key(data));
                params.put("header", headerInfo);
                params.put("data", data);
                // The URL is built from the current mobileHost and the configured header path at
                // send time.
                NetworkWorker.getInstance().getWithoutCallback(ApiUrls.buildUrl(params.build(), "https://" + ServerConfig.mobileHost + ReportManager.getHeader()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
