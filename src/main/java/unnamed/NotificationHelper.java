/*
 * Shows and removes chat message notifications for a contact. Tapping a notification opens the
 * chat action with the contact's jid and group. Both methods address the notification by the pair
 * (jid tag, id 1024), so each contact keeps one notification that new messages replace and that
 * cancelChatNotification can remove.
 */
package unnamed;

import com.fenlezo.qiaoxuan.R;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;
import com.fenlezo.qiaoxuan.im.domain.MessageContact;

import java.util.Date;

public class NotificationHelper {

	/**
	 * 客户端显示聊天消息提示notification
	 * 
	 * @param ticker
	 *            通知栏标题
	 * @param summary
	 *            通知栏内容
	 */
	public static void showChatNotification(String ticker, String summary, MessageContact contact) {
		// The extras identify the conversation and mark the launch as coming from a push.
		Intent intent = new Intent("com.fenlezo.qiaoxuan.im.service.chat");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("jid", contact.getJid());
		intent.putExtra("groupId", contact.groupid);
		intent.putExtra("push", true);
		intent.putExtra("poll_push_event", "im xmpp push");
		PendingIntent contentIntent = null;
		try {
			// The request code comes from the current time, so each notification gets its own
			// PendingIntent, and FLAG_UPDATE_CURRENT does not rewrite the extras of another
			// contact's pending intent.
			contentIntent = PendingIntent.getActivity(Tao800Application.getInstance(), (int) (new Date().getTime()), intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			Notification notification = new NotificationCompat2.Builder(Tao800Application.getInstance())
					.setSmallIcon(R.drawable.mipush_small_notification)
					.setLargeIcon(
							BitmapFactory.decodeResource(Tao800Application.getInstance().getResources(),
									R.drawable.icon)).setTicker(ticker).setWhen(System.currentTimeMillis())
					.setContentTitle(ticker).setContentText(summary).setContentIntent(contentIntent).setAutoCancel(true)
					.setDefaults(Notification.DEFAULT_ALL).build();
			NotificationManager manager = (NotificationManager) Tao800Application.getInstance().getSystemService(
					Context.NOTIFICATION_SERVICE);
			// 当收到一个新通知时，当前的通知会把老的通知给覆盖掉，解决办法，使用由jid 生成一个相应的id,作为通知的唯一标示;
			manager.notify(contact.getJid(), 1024, notification);
		} catch (Exception e) {
			// Any failure while building or posting is only logged, so the message arrives without
			// a notification.
			Logger.log(e.getMessage());
		}
	}

	public static void cancelChatNotification(MessageContact contact) {
		NotificationManager manager = (NotificationManager) Tao800Application.getInstance().getSystemService(
				Context.NOTIFICATION_SERVICE);
		// Must use the same tag and id as showChatNotification to remove that contact's
		// notification.
		manager.cancel(contact.getJid(), 1024);
	}

}
