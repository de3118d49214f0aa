/*
 * Builds Jelly Bean notifications: it adds actions, priority, subtext and chronometer to the ICS
 * builder, or hands off to a Style2 when one is set.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Notification;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
class BuilderImplJellybean implements NotificationCompat2.Impl {
	static android.app.Notification.Builder createBuilder(NotificationCompat2.Builder compat) {
		android.app.Notification.Builder b = BuilderImplIcs.createBuilder(compat);
		if (compat.actionIcons != null) {
			int len = compat.actionIcons.size();
			// actionTitles and actionIntents are read at the same index, so each must hold at
			// least as many items as actionIcons.
			for (int i = 0; i < len; i++) {
				b.addAction(compat.actionIcons.get(i), compat.actionTitles.get(i), compat.actionIntents.get(i));
			}
		}
		b.setPriority(compat.priority)
				.setSubText(compat.subText)
				.setUsesChronometer(compat.usesChronometer);
		return b;
	}

	@Override
	public Notification build(NotificationCompat2.Builder compat) {
		Notification n = null;
		if (compat.style != null) {
			NotificationCompat2.Style2 style = compat.style;
			// Because style is cleared first, a style that builds through this builder again takes
			// the plain createBuilder path instead of coming back here.
			compat.style = null;
			style.setBuilder(compat);
			n = style.build();
		} else {
			n = createBuilder(compat).build();
		}
		return n;
	}
}
