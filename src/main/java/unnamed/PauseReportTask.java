/*
 * Runnable for a page pause that ends tracking, through StatCore.trackPageEnd, for the activity
 * named from the context; a null context is only logged.
 */
package unnamed;

import android.content.Context;

final class PauseReportTask implements Runnable {
    final Context context;
    final StatEvent event;

    PauseReportTask(Context context, StatEvent event) {
        this.context = context;
        this.event = event;
    }

    @Override
    public final void run() {
        if (this.context == null) {
            StatCore.logger.error("The Context of StatService.onPause() can not be null!");
        } else {
            StatCore.trackPageEnd(this.context, StatCommonHelper.getActivityName(this.context), this.event);
        }
    }
}
