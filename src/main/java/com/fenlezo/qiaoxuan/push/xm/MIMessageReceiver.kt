/*
 * Handles Xiaomi push callbacks. Pass-through and notification-arrived messages that have content
 * are turned into a PushStatusRequest, which carries the stored registration id and the message
 * id. That request goes to PushNotificationHelper along with a PushPayload. The arrived path also
 * sets a position and marks the message as shown. A click builds an intent from the payload and
 * starts it from the application. A successful register command passes the registration id on to
 * MiPushManager. Logging goes through an optional logger, so it is skipped when none is set.
 */
package com.fenlezo.qiaoxuan.push.xm

import android.content.Context

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application
import com.xiaomi.mipush.sdk.MiPushClient
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver

import unnamed.DeviceInfo
import unnamed.MiPushManager
import unnamed.PrefStore
import unnamed.PushNotificationHelper
import unnamed.PushPayload
import unnamed.PushServiceHelper
import unnamed.PushStatusRequest
import unnamed.StringUtils

class MIMessageReceiver : PushMessageReceiver() {
    companion object {
        private var TAG = "MIMessageReceivertag"
    }

    /**
     * Unlike the arrived path, this one sets no position and no show flag on the status request.
     */
    override fun onReceivePassThroughMessage(
        context: Context,
        miPushMessage: MiPushMessage
    ) {
        super.onReceivePassThroughMessage(context, miPushMessage)
        PushServiceHelper.getLogger()?.log(TAG, "onReceivePassThroughMessage $miPushMessage")
        if (!StringUtils.isEmpty(miPushMessage.content)) {
            val push = PushStatusRequest(PushStatusRequest.getSdkName())
            // The token is the registration id saved under "push_regid".
            push.setToken(PrefStore.getString2("push_regid"))
            push.setMessageId(miPushMessage.messageId)
            PushNotificationHelper.handlePush(PushPayload(miPushMessage.content), push)
        }
    }

    override fun onNotificationMessageClicked(context: Context, miPushMessage: MiPushMessage) {
        super.onNotificationMessageClicked(context, miPushMessage)
        // Content is not checked for emptiness here. A null intent just means nothing is started.
        val intent = PushPayload(miPushMessage.content).buildIntent()
        if (intent != null) {
            // Started from the application instance instead of the callback's context.
            Tao800Application.getInstance().startActivity(intent)
        }

        PushServiceHelper.getLogger()?.log(TAG, "onNotificationMessageClicked $miPushMessage")
    }

    override fun onNotificationMessageArrived(context: Context, miPushMessage: MiPushMessage) {
        super.onNotificationMessageArrived(context, miPushMessage)
        PushServiceHelper.getLogger()?.log(TAG, "onNotificationMessageArrived $miPushMessage")
        if (!StringUtils.isEmpty(miPushMessage.content)) {

            val push = PushStatusRequest(PushStatusRequest.getSdkName())

            push.setToken(PrefStore.getString2("push_regid"))
            push.setMessageId(miPushMessage.messageId)
            push.setPosition(PushStatusRequest.getDefaultType())
            push.setShow(true)
            PushNotificationHelper.handlePush(PushPayload(miPushMessage.content), push)
        }
    }

    override fun onCommandResult(context: Context, message: MiPushCommandMessage) {
        PushServiceHelper.getLogger()?.log(TAG, "onCommandResult:" + message.toString())
        val command = message.command
        val commandArguments = message.commandArguments
        // Only the first argument is used. It is null when the list is null or empty.
        val cmdArg1 = if (commandArguments != null && commandArguments.size > 0)
            commandArguments[0]
        else
            null

        // Only register results are acted on. Every other command is only logged above.
        if (cmdArg1 != null && MiPushClient.COMMAND_REGISTER == command) {
            // A result code of 0 counts as success. Any other code only logs the failure.
            if (message.resultCode == 0L) {
                MiPushManager.onRegIdReceived(cmdArg1)
                PushServiceHelper.getLogger()
                    ?.log(TAG, "onCommandResult reg_suc mRegId = " + cmdArg1 + ", deviceid = " + DeviceInfo.getDeviceId2())
            } else {
                PushServiceHelper.getLogger()?.log(TAG, "onCommandResult reg_suc fail")
            }
        }
    }
}
