/*
 * Holds the API 14 Scroller.getCurrVelocity call that ScrollerCompatIcs reaches.
 */
package unnamed;

import android.annotation.TargetApi;
import android.widget.Scroller;

class ScrollerVelocityHelper {
    @TargetApi(14)
    public static float getCurrVelocity(Scroller scroller) {
        return scroller.getCurrVelocity();
    }
}
