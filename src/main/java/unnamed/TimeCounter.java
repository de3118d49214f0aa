/*
 * Wraps CountDownTimer with empty tick and finish callbacks. startCounting can record the
 * wall-clock start time, marks the counter as no longer on its first run, and starts the
 * countdown. Callers read the public startTime and firstRun fields.
 */
package unnamed;

import android.os.CountDownTimer;

public class TimeCounter extends CountDownTimer {
    public long startTime = 0;
    public boolean firstRun = true;

    public TimeCounter(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    public void startCounting(boolean interval) {
        // startTime is refreshed only when interval is true; otherwise it keeps its earlier value,
        // 0 if never set.
        if (interval) {
            startTime = System.currentTimeMillis();
        }
        firstRun = false;
        start();
    }
}
