/*
 * Runnable that sends one custom event. It wraps the task's event id and properties, together with
 * the current session id, in a ReportEvent and hands it to ReportExecutor. Any failure is logged
 * and passed to StatCore.reportSdkException instead of escaping the thread.
 */
package unnamed;

import android.content.Context;

final class EventReportTask implements Runnable {
    final Context context;
    final StatEvent event;
    final ReportTask task;

    EventReportTask(Context context, StatEvent event, ReportTask task) {
        this.context = context;
        this.event = event;
        this.task = task;
    }

    @Override
    public final void run() {
        try {
            ReportEvent reportEvent = new ReportEvent(this.context, StatCore.getSessionId(this.context, false, this.event), this.task.eventId, this.event);
            // The task's properties are assigned over whatever attributes ReportEvent set.
            reportEvent.getEventInfo().attributes = this.task.properties;
            new ReportExecutor(reportEvent).execute();
        } catch (Throwable th) {
            StatCore.logger.logThrowable(th);
            StatCore.reportSdkException(this.context, th);
        }
    }
}
