package unnamed;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

/**
 * AccessibilityHelper - Accessibility-related methods to assist devices with accessibility technology enabled.
 *
 */
public class AccessibilityHelper {

    /**
     * Announces a given View using accessibility technology.
     *
     * @param view The view to make the announcement for.
     * @return True, if it was able to send the accessibility event, or false if it was unable to.
     */
    public static boolean announceViewAccessibility(View view) {
        final AccessibilityManager accessibilityManager = (AccessibilityManager) view.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);

        // Nothing is sent when accessibility is off; the caller sees false.
        if (!accessibilityManager.isEnabled()) {
            return false;
        }

        final AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setClassName(view.getClass().getName());
        event.setPackageName(view.getContext().getPackageName());

        view.dispatchPopulateAccessibilityEvent(event);
        accessibilityManager.sendAccessibilityEvent(event);
        return true;
    }
}
