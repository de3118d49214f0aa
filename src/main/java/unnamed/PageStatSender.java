package unnamed;

import android.text.TextUtils;

public class PageStatSender {
    public static void sendIfValid(StatEvent2 event) {
        if (null != event && !TextUtils.isEmpty(event.extra)) {
            PageSeqTracker.send(event);
        }
    }
}
