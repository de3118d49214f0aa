package unnamed;

import com.fenlezo.qiaoxuan.R;

import android.app.Notification;

class BuilderImplBase implements NotificationCompat2.Impl {

	@Override
	public Notification build(NotificationCompat2.Builder compat) {
		Notification n = null;
		// With a custom contentView, this builds a bare Notification with the app icon, the
		// current time and the title. It ignores when, icon, flags and text set on the builder.
		if (compat.contentView != null) {
			n = new Notification(R.drawable.icon, compat.contentTitle, System.currentTimeMillis());
			n.contentView = compat.contentView;
			n.contentIntent = compat.contentIntent;
		} else {
			n = compat.notification;
			// Only the content intent, title and text reach the platform builder here.
			android.app.Notification.Builder builder = new android.app.Notification.Builder(compat.context);
			builder.setContentIntent(compat.contentIntent)
					.setContentTitle(compat.contentTitle)
					.setContentText(compat.contentText);
			n = builder.getNotification();
		}
		return n;
	}
}
