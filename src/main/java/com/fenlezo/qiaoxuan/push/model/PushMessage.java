package com.fenlezo.qiaoxuan.push.model;

/**
 * What a tapped push notification opens: built by PushPayload.buildIntent and turned into an
 * Intent by PushIntentFactory.
 */
public class PushMessage {

    private String id = "";
    private String title = "";
    private String content = "";
    /**
     * hitType 1: the URL to open.
     */
    private String data = "";
    private int hitType;
    /**
     * Message-centre id; marked read when the notification is tapped.
     */
    private String msgCenterId = "";
    private String channel = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getHitType() {
        return hitType;
    }

    public void setHitType(int hitType) {
        this.hitType = hitType;
    }

    public String getMsgCenterId() {
        return msgCenterId;
    }

    public void setMsgCenterId(String msgCenterId) {
        this.msgCenterId = msgCenterId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * The "poll_push_event" extra: the push id, which BaseActivity reports as "d:" + id when the
     * opened page starts.
     */
    public String toEventData() {
        return id;
    }
}
