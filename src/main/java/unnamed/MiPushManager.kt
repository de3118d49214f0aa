/*
 * Registers with the push SDK through MiPushClient using the stored appId and appKey.
 * onRegIdReceived saves a registration id under "push_regid" and passes it to
 * PushHttpManager.registerDevice with an empty sdk and no callback.
 */
package unnamed

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application
import com.xiaomi.mipush.sdk.MiPushClient

object MiPushManager {

    private var appId: String = ""

    private var appKey: String = ""

    private var TAG = "MIPushTool"

    fun start() {
        PushServiceHelper.getLogger()?.log(TAG, "mipush start")
        // register declares Exception; start catches and prints it so a failed registration never
        // reaches the caller.
        try {
            register()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    @Throws(Exception::class)
    private fun register() {
        MiPushClient.registerPush(Tao800Application.getInstance(),
            appId, appKey)
    }

    fun onRegIdReceived(regID: String) {
        PushServiceHelper.getLogger()?.log(TAG, "mipush    regID = $regID")
        PrefStore.putString2("push_regid", regID)

        PushHttpManager.registerDevice(regID, "", null)
    }
}
