/*
 * Parses a URL-encoded JSON push payload and builds the Intent to open from its notification. Any
 * exception ends parsing; fields not yet read keep their defaults of empty strings, hitType 0 and
 * no layout. buildIntent copies the fields into a PushMessage and passes it to PushIntentFactory.
 * It needs a non-empty title and message and a non-zero hit type. MessageLayout reads optional
 * display settings from a nested msglayout object in the same way.
 */
package unnamed

import android.content.Intent
import android.text.TextUtils
import com.fenlezo.qiaoxuan.push.model.PushMessage
import java.net.URLDecoder

class PushPayload(json: String) {

    private var rid = ""
    private var pgroup = ""
    private var pchannel = ""
    private var id = ""
    private var title = ""
    private var message = ""
    private var data = ""
    private var hitType = 0
    private var msgCenterId = ""
    private var layout: MessageLayout? = null

    init {

        try {
            // URLDecoder.decode turns %xx escapes back into characters and also turns every + into
            // a space, so a literal + in the JSON text arrives as a space.
            val result = JsonObjectWrapper(URLDecoder.decode(json))

            rid = result.getString("rid")
            pgroup = result.getString("pgroup")
            pchannel = result.getString("pchannel")
            id = result.getString("id")
            title = result.getString("title")
            message = result.getString("message")
            data = result.getString("data")
            hitType = result.getIntOrZero("hittype")
            msgCenterId = result.getString("msgcenterid")

            // layout stays null when the key is absent, and getLayout then returns null.
            if (result.hasKey("msglayout")) {
                val layoutWrapper = result.optObject("msglayout")
                layout = MessageLayout(layoutWrapper)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun getRid(): String {
        return rid
    }

    fun getPchannel(): String {
        return pchannel
    }

    fun getId(): String {
        return id
    }

    fun getTitle(): String {
        return title
    }

    fun getMessage(): String {
        return message
    }

    fun getLayout(): MessageLayout? {
        return layout
    }

    fun buildIntent(): Intent? {
        // For example, a payload without hittype leaves hitType at 0, so this returns null even
        // when title and message are present.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(message) && hitType != 0) {

            val pushMessage = PushMessage()
            pushMessage.setId(id)

            pushMessage.title = title

            pushMessage.content = message

            /**
             * hit type = 1 data 是跳 URL
             * hit type = 2 不用管data字段
             */
            pushMessage.data = data

            pushMessage.hitType = hitType

            // 消息中心
            pushMessage.msgCenterId = msgCenterId

            pushMessage.channel = pchannel

            val intent = PushIntentFactory.buildIntent(pushMessage)
            // NEW_TASK lets the intent start an activity from a non-activity context. CLEAR_TOP
            // finishes activities above an existing instance of the target so that instance is
            // reused.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

            return intent
        }

        return null
    }

    class MessageLayout(jsonObject: JsonObjectWrapper) {
        private var titleColor = ""
        private var titleSize = 0
        private var messageColor = ""
        private var messageSize = 0
        private var iconSize = ""
        private var bgColor = ""
        private var showImage = ""

        init {
            try {

                titleColor = jsonObject.getString("title_color")
                titleSize = jsonObject.getIntOrZero("title_size")
                messageColor = jsonObject.getString("message_color")
                messageSize = jsonObject.getIntOrZero("message_size")
                iconSize = jsonObject.getString("icon_size")
                bgColor = jsonObject.getString("bg_color")
                showImage = jsonObject.getString("show_image")
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        fun getTitleColor(): String {
            return titleColor
        }

        fun getTitleSize(): Int {
            return titleSize
        }

        fun getMessageColor(): String {
            return messageColor
        }

        fun getMessageSize(): Int {
            return messageSize
        }

        fun getIconSize(): String {
            return iconSize
        }

        fun getBgColor(): String {
            return bgColor
        }

        fun getShowImage(): String {
            return showImage
        }

        /**
         * True when a background color or image is present, or when iconSize differs from
         * defaultIconSize.
         */
        fun hasCustomStyle(): Boolean {
            return !StringUtils.isEmpty(bgColor) || !StringUtils.isEmpty(showImage) || defaultIconSize != iconSize
        }

        companion object {
            private val LAYOUT_NORMAL = "normal"
            private var defaultIconSize = ""

            fun getDefaultIconSize(): String {
                return defaultIconSize
            }
        }
    }

    companion object {
        private val TAG = "ZhePushMessage"
    }
}
