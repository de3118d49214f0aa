/*
 * Builds notifications on Honeycomb and later: createBuilder maps the Builder's fields onto a
 * platform Notification.Builder, and the ICS and Jelly Bean builders start from it.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Notification;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
class BuilderImplHoneycomb implements NotificationCompat2.Impl {
	static android.app.Notification.Builder createBuilder(NotificationCompat2.Builder compat) {
		Notification n = compat.notification;
		// Flag bits in the builder's notification become boolean setters, and FLAG_HIGH_PRIORITY
		// decides whether the full-screen intent counts as high priority.
		return new android.app.Notification.Builder(compat.context)
				.setWhen(n.when)
				.setSmallIcon(n.icon, n.iconLevel)
				.setContent(compat.contentView)
				.setTicker(compat.tickerText, compat.tickerView)
				.setSound(n.sound, n.audioStreamType)
				.setVibrate(n.vibrate)
				.setLights(n.ledARGB, n.ledOnMS, n.ledOffMS)
				.setOngoing((n.flags & Notification.FLAG_ONGOING_EVENT) != 0)
				.setOnlyAlertOnce((n.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
				.setAutoCancel((n.flags & Notification.FLAG_AUTO_CANCEL) != 0)
				.setDefaults(n.defaults)
				.setContentTitle(compat.contentTitle)
				.setContentText(compat.contentText)
				.setContentInfo(compat.contentInfo)
				.setContentIntent(compat.contentIntent)
				.setDeleteIntent(n.deleteIntent)
				.setFullScreenIntent(compat.fullScreenIntent, (n.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
				.setLargeIcon(compat.largeIcon)
				.setNumber(compat.number);
	}

	@Override
	public Notification build(NotificationCompat2.Builder compat) {
		return createBuilder(compat).getNotification();
	}
}
