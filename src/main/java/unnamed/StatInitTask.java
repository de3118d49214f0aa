/*
 * Runnable that initialises the statistics service in order: persistence, helpers, initializer and
 * dispatcher, then the crash handler, and last an immediate flush of cached events when the report
 * strategy is APP_LAUNCH.
 */
package unnamed;

import android.content.Context;

import com.tencent.wxop.stat.StatReportStrategy;

final class StatInitTask implements Runnable {
    final Context context;

    StatInitTask(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        // Persistence is prepared with StatCore.appContext, not with the task's context.
        StatPersistence.getInstance(StatCore.appContext).prepare();
        StatCommonHelper.initialize(this.context, true);
        StatInitializer.init(this.context);
        StatDispatcher.start(this.context);
        // The previous handler is saved before the new one is installed; swapping these two lines
        // would store UncaughtHandler itself.
        StatCore.defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtHandler());
        if (StatConfig.getReportStrategy() == StatReportStrategy.APP_LAUNCH) {
            StatCore.flushCachedEvents(this.context, -1);
        }
        if (StatConfig.isDebugEnabled()) {
            StatCore.logger.info("Init MTA StatService success.");
        }
    }
}
