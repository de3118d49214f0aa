/*
 * Starts push delivery when it is not already running. startPush starts MiPushManager
 * registration, then queues a background task that deletes read push records more than three days
 * old. sendTestPush builds a fixed payload and shows it through PushNotificationHelper.
 */
package unnamed

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application

object PushManager {

    /**
     * 启动推送服务
     */
    fun start() {
        startIfNeeded(false)
    }

    /**
     * is not running, start push service imediately
     * @param force 是否强制启动
     */
    fun startIfNeeded(force: Boolean) {
        // force skips the process check; otherwise push starts only when isPushServiceRunning
        // finds no :pushservice process.
        if (force || !PushServiceHelper.isPushServiceRunning()) {
            startPush()
        }
    }

    fun sendTestPush() {
        // hittype "1" makes PushPayload.buildIntent open the data value as a URI.
        val payload = "{\"rid\":\"test\",\n" +
                "\"pgroup\":\"test\",\n" +
                "\"pchannel\":\"test\",\n" +
                "\"id\":\"120120\",\n" +
                "\"title\":\"testpush\",\n" +
                "\"message\":\"testpushpush\",\n" +
                "\"data\":\"qiaoxuan://m.qiaoxuan.com/mid/setting\",\n" +
                "\"hittype\":\"1\",\n" +
                "\"msgcenterid\":\"120120\"}"
        val pushPayload = PushPayload(payload)
        PushNotificationHelper.showNotification(pushPayload)
    }

    fun startPush() {
        MiPushManager.start()
        scheduleCleanup()
    }

    private fun scheduleCleanup() {
        Tao800Application.runInBackground(CleanupTask)
    }

    private object CleanupTask : Runnable {
        override fun run() {
            // 72 × 3600 × 1000 = 259,200,000 ms, which fits in Int before being widened to Long.
            val timeInterval = (72 * 3600 * 1000).toLong() // 3 days ago:
            val pushMessageTable = PushMessageTable.getInstance()
            pushMessageTable?.deleteOlderThan(System.currentTimeMillis() - timeInterval)
        }
    }
}
