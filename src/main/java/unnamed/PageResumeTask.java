/*
 * Runnable for a page resume: it records the page's start time in StatCore.pageTimestamps, keyed
 * by page id, and then calls StatCore.getSessionId with true. The size check, the duplicate check
 * and the insert all happen while holding the map's lock, so other threads that lock it see a
 * consistent count.
 */
package unnamed;

import android.content.Context;

final class PageResumeTask implements Runnable {
    final String pageId;
    final Context context;
    final StatEvent config;

    PageResumeTask(String pageId, Context context, StatEvent config) {
        this.pageId = pageId;
        this.context = context;
        this.config = config;
    }

    @Override
    public final void run() {
        try {
            synchronized (StatCore.pageTimestamps) {
                // Once the map holds StatConfig.getMaxPageEventCount() pages, new resumes are
                // dropped and currentPageId stays unchanged.
                if (StatCore.pageTimestamps.size() >= StatConfig.getMaxPageEventCount()) {
                    StatCore.logger.error("The number of page events exceeds the maximum value " + Integer.toString(StatConfig.getMaxPageEventCount()));
                    return;
                }
                // currentPageId is updated before the duplicate check, so a repeated resume still
                // makes this page current.
                StatCore.currentPageId = this.pageId;
                if (StatCore.pageTimestamps.containsKey(StatCore.currentPageId)) {
                    StatCore.logger.warn("Duplicate PageID : " + StatCore.currentPageId + ", onResume() repeated?");
                    // A duplicate keeps its first timestamp and skips the session call.
                    return;
                } else {
                    StatCore.pageTimestamps.put(StatCore.currentPageId, Long.valueOf(System.currentTimeMillis()));
                }
            }
            StatCore.getSessionId(this.context, true, this.config);
        } catch (Throwable th) {
            StatCore.logger.logThrowable(th);
            StatCore.reportSdkException(this.context, th);
        }
    }
}
