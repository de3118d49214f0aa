package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Stand-in for the Xiaomi push SDK's MiPushMessage (com.xiaomi.mipush.sdk), which is not served
 * here. One message as the push service hands it to the app's PushMessageReceiver, as the extra
 * PushMessageReceiver.KEY_MESSAGE. Only the members the app calls, and the setters the one who
 * delivers a message (a run or a test, in the push service's place) needs.
 */
public class MiPushMessage implements Serializable {

    private String messageId;
    private String content;
    /**
     * True when the push service showed the message as a notification itself: delivered with
     * PushMessageReceiver.ACTION_RECEIVE_MESSAGE it is then a click on that notification, not a
     * pass-through message.
     */
    private boolean notified;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isNotified() {
        return notified;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }

    @Override
    public String toString() {
        return "messageId=" + messageId + ", notified=" + notified + ", content=" + content;
    }
}
