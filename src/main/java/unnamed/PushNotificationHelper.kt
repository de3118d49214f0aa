/*
 * Records each incoming push in PushMessageTable, decides whether to show it, displays a plain or
 * a custom-layout notification, and reports the result through PushHttpManager. handlePush does
 * all of this in a Tao800Application background task. A payload whose layout has a custom style
 * first tries to load an image, then always builds RemoteViews on the main thread from the
 * layout's colors, sizes and image. Other payloads go straight to showNotification with colored
 * title and text. The color and size helpers turn layout strings and numbers into values and fall
 * back to defaults when these are missing or don't parse.
 */
package unnamed

import com.fenlezo.qiaoxuan.R

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.support.v4.app.NotificationCompat
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application

internal object PushNotificationHelper {

    /**
     * Held while handlePush reads a message record and then inserts or updates it, so two
     * concurrent pushes with the same rid cannot both act on the same stored record before either
     * one writes.
     */
    private val lock = Any()

    fun handlePush(zhePushMessage: PushPayload, reportMessage: PushStatusRequest) {
        Tao800Application.runInBackground {
            PushMessageTable.MessageRecord("")
            var recordMessage: PushMessageTable.MessageRecord? = null
            synchronized(lock) {
                recordMessage = PushMessageTable.getInstance()?.queryMessage(zhePushMessage.getRid())
                // A record whose status is read gets a fresh unread row with the push channel. Any
                // other status is set to unread and its time count goes up by one, e.g. 2 becomes
                // 3.
                if (recordMessage!!.status == PushMessageTable.getReadStatus()) {
                    PushMessageTable.getInstance()?.insertMessage(zhePushMessage.getRid(),
                            PushMessageTable.getUnreadStatus(), zhePushMessage.getPchannel())
                } else {
                    PushMessageTable.getInstance()?.updateMessage(zhePushMessage.getRid(),
                            PushMessageTable.getUnreadStatus(), recordMessage!!.time + 1)
                }
            }
            // recordMessage still holds the record as it was before the write, so show is forced
            // on whenever the stored status was not unread.
            if (recordMessage!!.status != PushMessageTable.getUnreadStatus()) {
                reportMessage.setShow(true)
            }
            // At the default position, show is set but no notification is built here; only the
            // report below goes out.
            if (reportMessage.getPosition() == PushStatusRequest.getDefaultType()) {
                reportMessage.setShow(true)
            } else if (reportMessage.isShow()) {
                val hasStyle = zhePushMessage.getLayout()?.hasCustomStyle()
                if (hasStyle == true) {
                    loadImageAndShow(zhePushMessage)
                } else {
                    showNotification(zhePushMessage)
                }
            }
            reportMessage.setPushId(zhePushMessage.getId())
            reportMessage.setRid(zhePushMessage.getRid())
            // Order is the stored time plus one, the same value updateMessage writes; a stored
            // time of 4 reports order 5.
            reportMessage.setOrder(recordMessage!!.time + 1)
            // Every push is reported here, whether or not a notification was shown.
            PushHttpManager.reportStatus(reportMessage, null)
        }
    }

    /**
     * Shows nothing when the payload builds no intent; any failure while building or posting is
     * printed and dropped.
     */
    fun showNotification(zhePushMessage: PushPayload) {
        val intent = zhePushMessage.buildIntent()
        if (intent != null) {
            intent.putExtra("push", true)
            try {
                // Truncating to Int keeps the low 32 bits and may be negative. A new request code
                // per call keeps each PendingIntent separate, so FLAG_UPDATE_CURRENT doesn't
                // overwrite earlier extras.
                val requestCode = System.currentTimeMillis().toInt()
                val pendingIntent = PendingIntent.getActivity(Tao800Application.getInstance(),
                        requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                val layout = zhePushMessage.getLayout()
                val notifyBuilder = NotificationCompat2.Builder(Tao800Application.getInstance())
                        .setSmallIcon(R.drawable.mipush_small_notification)
                        .setLargeIcon(BitmapFactory.decodeResource(Tao800Application.getInstance().resources, R.drawable.icon))
                        .setTicker(styleText(zhePushMessage.getTitle(), layout?.getTitleColor()))
                        .setWhen(System.currentTimeMillis())
                        .setContentTitle(styleText(zhePushMessage.getTitle(), layout?.getTitleColor()))
                        .setContentText(styleText(zhePushMessage.getMessage(), layout?.getMessageColor()))
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_ALL)
                val notification = notifyBuilder.build()
                // Using the rid as tag with id 1024 replaces an earlier notification with the same
                // rid, while different rids stay side by side.
                val mNotificationManager = Tao800Application.getInstance()
                        .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
                mNotificationManager?.notify(zhePushMessage.getRid(), 1024, notification)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    private fun loadImageAndShow(pushMessage: PushPayload) {
        val showImage = pushMessage.getLayout()?.getShowImage()
        if (showImage == null || showImage.isEmpty()) {
            postToMainThread(pushMessage, null)
        } else {
            // Success and failure both end in buildNotification, so a failed download only drops
            // the image.
            ImageLoader.loadBitmap(Tao800Application.getInstance(), showImage, object : ImageLoader.ImageLoadCallback {
                override fun onLoadSuccess(bitmap: Bitmap) {
                    postToMainThread(pushMessage, bitmap)
                }

                override fun onLoadFailed(thr: Throwable) {
                    postToMainThread(pushMessage, null)
                }
            })
        }
    }

    private fun postToMainThread(pushMessage: PushPayload, bitmap: Bitmap?) {
        Handler(Looper.getMainLooper()).post { buildNotification(pushMessage, bitmap) }
    }

    private fun buildNotification(pushMessage: PushPayload, bitmap: Bitmap?) {
        val remoteViews: RemoteViews
        val layout = pushMessage.getLayout()
        // An icon size equal to the default picks the big layout; any other size picks the other
        // layout.
        remoteViews = if (PushPayload.MessageLayout.getDefaultIconSize() == layout?.getIconSize()) {
            RemoteViews(Tao800Application.getInstance().packageName, R.layout.push_notification_big)
        } else {
            RemoteViews(Tao800Application.getInstance().packageName, R.layout.push_notification_nomal)
        }

        remoteViews.setTextViewText(R.id.push_notification_title, pushMessage.getTitle())
        // Colors are applied only when they parse; a missing or bad color leaves the layout's own
        // text color.
        if (isValidColor(layout?.getTitleColor())) {
            remoteViews.setTextColor(R.id.push_notification_title, parseColorOr(layout?.getTitleColor(), Color.BLACK))
        }
        // Sizes are in sp; a null, zero or negative size falls back to 14sp.
        remoteViews.setTextViewTextSize(R.id.push_notification_title,
                TypedValue.COMPLEX_UNIT_SP, valueOrDefault(layout?.getTitleSize(), 14).toFloat())

        remoteViews.setTextViewText(R.id.push_notification_content, pushMessage.getMessage())
        if (isValidColor(layout?.getMessageColor())) {
            remoteViews.setTextColor(R.id.push_notification_content, parseColorOr(layout?.getMessageColor(), Color.BLACK))
        }
        remoteViews.setTextViewTextSize(R.id.push_notification_content,
                TypedValue.COMPLEX_UNIT_SP, valueOrDefault(layout?.getMessageSize(), 14).toFloat())

        // Without a bitmap the image view is GONE, so it takes no space in the layout.
        if (bitmap != null) {
            remoteViews.setViewVisibility(R.id.push_image, View.VISIBLE)
            remoteViews.setImageViewBitmap(R.id.push_image, bitmap)
        } else {
            remoteViews.setViewVisibility(R.id.push_image, View.GONE)
        }
        // setInt calls setBackgroundColor on the root view by name and is skipped when the
        // background color does not parse.
        if (isValidColor(layout?.getBgColor())) {
            remoteViews.setInt(R.id.push_main_layout, "setBackgroundColor",
                    parseColorOr(layout?.getBgColor(), Color.WHITE))
        }

        val intent = pushMessage.buildIntent()
        if (intent != null) {
            intent.putExtra("push", true)
            try {
                val requestCode = System.currentTimeMillis().toInt()
                val pendingIntent = PendingIntent.getActivity(Tao800Application.getInstance(),
                        requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                val notifyBuilder = NotificationCompat.Builder(Tao800Application.getInstance())
                        .setSmallIcon(R.drawable.mipush_small_notification)
                        .setLargeIcon(BitmapFactory.decodeResource(Tao800Application.getInstance().resources, R.drawable.icon))
                        .setWhen(System.currentTimeMillis())
                        .setCustomContentView(remoteViews)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                val notification = notifyBuilder.build()
                // notify without a tag uses id 1024 alone, so each custom notification replaces
                // the previous one and stays apart from the tagged plain ones.
                val mNotificationManager = Tao800Application.getInstance()
                        .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
                mNotificationManager!!.notify(1024, notification)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Colors the whole text when color is hex without the leading '#', e.g. FF0000 for red. An
     * empty or unparsable color returns the text unstyled.
     */
    private fun styleText(text: String?, color: String?): SpannableStringBuilder {
        val styled = SpannableStringBuilder(text)
        if (!TextUtils.isEmpty(color)) {
            try {
                val intColor = Color.parseColor("#$color")
                styled.setSpan(ForegroundColorSpan(intColor),
                        0, text!!.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return styled
    }

    /**
     * Prefixes '#' and parses; on any exception it prints it and returns the given default.
     */
    private fun parseColorOr(stringColor: String?, defaultColor: Int): Int {
        var intColor = defaultColor
        try {
            intColor = Color.parseColor("#$stringColor")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return intColor
    }

    /**
     * True only if '#' plus the string parses. A null becomes "#null", which fails, so null gives
     * false.
     */
    private fun isValidColor(stringColor: String?): Boolean {
        try {
            Color.parseColor("#$stringColor")
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Treats null, zero and negative values as missing: 0 gives the default, 18 gives 18.
     */
    private fun valueOrDefault(`val`: Int?, defaultVal: Int): Int {
        return if (`val` == null || `val` <= 0) {
            defaultVal
        } else `val`
    }
}
