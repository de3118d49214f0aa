/*
 * Adds a progress bar to the Honeycomb builder on Ice Cream Sandwich and later.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Notification;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
class BuilderImplIcs implements NotificationCompat2.Impl {
	static android.app.Notification.Builder createBuilder(NotificationCompat2.Builder compat) {
		android.app.Notification.Builder b = BuilderImplHoneycomb.createBuilder(compat);
		// Progress is added only when hasProgress is set, so the progress fields alone have no
		// effect.
		if (compat.hasProgress) {
			b.setProgress(compat.progressMax, compat.progress, compat.progressIndeterminate);
		}
		return b;
	}
	
	@Override
	public Notification build(NotificationCompat2.Builder compat) {
		return createBuilder(compat).getNotification();
	}
}
