package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Xiaomi push SDK's PushMessageReceiver (com.xiaomi.mipush.sdk), which is not
 * served here. The app subclasses it and declares the subclass in its manifest with the actions
 * ACTION_RECEIVE_MESSAGE and ACTION_MESSAGE_ARRIVED; the push service (here MiPushClient, or a
 * run or test in its place) sends it broadcasts for the app's package, which onReceive hands to
 * the callbacks:
 * - ACTION_RECEIVE_MESSAGE with KEY_COMMAND (a MiPushCommandMessage): onCommandResult;
 * - ACTION_RECEIVE_MESSAGE with KEY_MESSAGE (a MiPushMessage): onNotificationMessageClicked when
 *   the message is notified (the service showed it and the user tapped it), else
 *   onReceivePassThroughMessage;
 * - ACTION_MESSAGE_ARRIVED with KEY_MESSAGE: onNotificationMessageArrived (the service has shown
 *   the message as a notification).
 * Only the members the app calls and overrides.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    public static final String KEY_MESSAGE = "key_message";
    public static final String KEY_COMMAND = "key_command";

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_RECEIVE_MESSAGE.equals(action)) {
            MiPushCommandMessage command = (MiPushCommandMessage) intent.getSerializableExtra(KEY_COMMAND);
            MiPushMessage message = (MiPushMessage) intent.getSerializableExtra(KEY_MESSAGE);
            if (command != null) {
                onCommandResult(context, command);
            } else if (message != null && message.isNotified()) {
                onNotificationMessageClicked(context, message);
            } else if (message != null) {
                onReceivePassThroughMessage(context, message);
            }
        } else if (ACTION_MESSAGE_ARRIVED.equals(action)) {
            MiPushMessage message = (MiPushMessage) intent.getSerializableExtra(KEY_MESSAGE);
            if (message != null) {
                onNotificationMessageArrived(context, message);
            }
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }
}
