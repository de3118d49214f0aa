/*
 * Checks whether the app's :pushservice process is running and provides a debug logger. DEBUG is
 * false, so logger is null, getLogger returns null, and every getLogger()?.log call in the push
 * code does nothing.
 */
package unnamed

import android.app.ActivityManager
import android.content.Context
import android.util.Log
import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application

object PushServiceHelper {

    private val DEBUG = false
    private var logger: Logger? = if (DEBUG) Logger() else null


    fun getLogger(): Logger? {
        return logger
    }

    class Logger {


        fun log(tag: String, msg: String) {
            Log.d(tag, msg)
        }
    }

    /**
     * push service 是否在运行
     */
    fun isPushServiceRunning(): Boolean {
        try {
            val activityManager = Tao800Application.getInstance().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Scans up to 500 running services. Any service whose process is the package name plus
            // ":pushservice" counts as running.
            val serviceList = activityManager.getRunningServices(500)
            val application = Tao800Application.getInstance()

            val REMOTE_PROCESS_SUFFIX = ":pushservice"
            val REMOTE_PROCESS_NAME = application!!.packageName + REMOTE_PROCESS_SUFFIX

            if (serviceList != null && serviceList.isNotEmpty()) {
                for (runningServiceInfo in serviceList) {
                    if (REMOTE_PROCESS_NAME == runningServiceInfo.process) {
                        getLogger()?.log("pushtag", "push service running")
                        return true
                    }
                }
            }

        } catch (e: Exception) {
            // An exception is printed and falls through to false, so PushManager.startIfNeeded
            // then starts push again.
            e.printStackTrace()
        }

        getLogger()?.log("pushtag", "push service dead")
        return false
    }
}
