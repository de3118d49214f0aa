/*
 * Turns a PushMessage into the Intent opened from a notification and reports its message center id
 * as read. A null message yields an empty Intent with no extras or target.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application
import com.fenlezo.qiaoxuan.push.model.PushMessage

object PushIntentFactory {

    fun buildIntent(pushMessage: PushMessage?): Intent {
        val intent = Intent()
        if (pushMessage != null) {
            intent.putExtra("poll_push_event", pushMessage.toEventData())
            intent.putExtra("push_message_type", pushMessage.hitType)
            intent.putExtra("push_event_channel", pushMessage.channel)

            val hittype = pushMessage.hitType

            // The read request goes out with no callback, so its result is only logged by
            // ResultObserver.
            if (!StringUtils.isEmpty(pushMessage.msgCenterId)) {
                val msgCenterId = pushMessage.msgCenterId
                markAsRead(msgCenterId)
            }

            // http
            if (hittype == 1) {
                // hitType 1 carries a URI in data and opens it without an explicit class. Every
                // other type opens MainActivity by class name.
                intent.data = Uri.parse(pushMessage.data)
            } else {
                intent.setClassName(Tao800Application.getInstance(), "com.fenlezo.qiaoxuan.activity.MainActivity")
            }
        }
        return intent
    }

    fun markAsRead(id: String) {
        if (!StringUtils.isEmpty(id)) {
            PushHttpManager.markAsRead(id, null)
        }
    }
}
