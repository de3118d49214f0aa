/*
 * Runnable that reports an internal SDK error as a SdkErrorEvent of type SDK_ERROR through
 * ReportExecutor, but only while StatConfig enables SDK error reporting.
 */
package unnamed;

import android.content.Context;

final class SdkErrorReportTask implements Runnable {
    final Context context;
    final Throwable throwable;

    SdkErrorReportTask(Context context, Throwable th) {
        this.context = context;
        this.throwable = th;
    }

    @Override
    public final void run() {
        try {
            if (StatConfig.isSdkErrorReportEnabled()) {
                SdkErrorEvent sdkErrorEvent = new SdkErrorEvent(this.context, StatCore.getSessionId(this.context, false, null), 99, this.throwable, ErrorType.SDK_ERROR);
                new ReportExecutor(sdkErrorEvent).execute();
            }
        } catch (Throwable th) {
            // Failures here are only logged as a warning and not reported again, so a failed
            // report does not start another one.
            StatCore.logger.warn("reportSdkSelfException error: " + th);
        }
    }
}
