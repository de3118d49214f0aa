/*
 * Builds a notification from a NotificationCompat2.Builder on platforms below Honeycomb. With a
 * custom contentView, it makes a bare Notification that carries only that view, the title as
 * ticker, the app icon and the content intent. Otherwise it feeds the builder's fields into a
 * platform Notification.Builder.
 */
package unnamed;

import com.fenlezo.qiaoxuan.R;

import android.app.Notification;

class BuilderImplBase implements NotificationCompat2.Impl {

	@Override
	public Notification build(NotificationCompat2.Builder compat) {
		Notification n = null;
		if (compat.contentView != null) {
			n = new Notification(R.drawable.icon, compat.contentTitle, System.currentTimeMillis());
			n.contentView = compat.contentView;
			n.contentIntent = compat.contentIntent;
		} else {
			n = compat.notification;
			// The content intent, title and text, the builder's large icon and number, and the settings
			// held in its notification reach the platform builder here.
			android.app.Notification.Builder builder = new android.app.Notification.Builder(compat.context);
			builder.setContentIntent(compat.contentIntent)
					.setContentTitle(compat.contentTitle)
					.setContentText(compat.contentText)
					.setSmallIcon(n.icon, n.iconLevel)
					.setWhen(n.when)
					.setTicker(n.tickerText)
					.setSound(n.sound, n.audioStreamType)
					.setVibrate(n.vibrate)
					.setLights(n.ledARGB, n.ledOnMS, n.ledOffMS)
					.setDefaults(n.defaults)
					.setDeleteIntent(n.deleteIntent)
					.setLargeIcon(compat.largeIcon)
					.setNumber(compat.number);
			n = builder.getNotification();
			// The platform builder sets its own flags, so the flags held in the builder's
			// notification, such as auto-cancel or lights, are merged back in.
			n.flags |= compat.notification.flags;
			n.fullScreenIntent = compat.fullScreenIntent;
		}
		return n;
	}
}
