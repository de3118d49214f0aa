/*
 * Wraps an android.widget.Scroller and forwards scrolling calls to it, with create choosing a
 * subclass by platform level. From API 14 the subclass reports the scroller's velocity through
 * ScrollerVelocityHelper, while below that getCurrVelocity returns 0.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.widget.Scroller;

/**
 * A simple wrapper around {@link Scroller}; the current velocity
 * is only reported from API 14 on.
 */
public class ScrollerCompat {
	
    Scroller scroller;

    ScrollerCompat(Context context) {
        scroller = new Scroller(context);
    }

    public static ScrollerCompat create(Context context) {
        // The version check keeps the API 14 velocity call from running on older platforms.
        if (Build.VERSION.SDK_INT >= 14) {
            return new ScrollerCompatIcs(context);
        }
        else {
        	return new ScrollerCompat(context);
        }
    }

    public boolean isFinished() {
        return scroller.isFinished();
    }

    /**
     * Scroller positions advance only when computeScrollOffset is called, so read this after that
     * call.
     */
    public int getCurrentY() {
        return scroller.getCurrY();
    }

    public float getCurrVelocity() {
        // No velocity is available before API 14, so the base class reports 0.
        return 0;
    }

    public boolean computeScrollOffset() {
        return scroller.computeScrollOffset();
    }

    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
            int minY, int maxY) {
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        
    }

    public void abortAnimation() {
    	scroller.abortAnimation();
    }

    static class ScrollerCompatIcs extends ScrollerCompat {
        public ScrollerCompatIcs(Context context) {
            super(context);
        }

        @Override
        public float getCurrVelocity() {
            return ScrollerVelocityHelper.getCurrVelocity(scroller);
        }
    }
}
