/*
 * Forwards an event to PageSeqTracker only when it is non-null and its extra text is neither null
 * nor empty.
 */
package unnamed;

import android.text.TextUtils;

public class PageStatSender {
    public static void sendIfValid(StatisticEvent event) {
        if (null != event && !TextUtils.isEmpty(event.extra)) {
            PageSeqTracker.send(event);
        }
    }
}
