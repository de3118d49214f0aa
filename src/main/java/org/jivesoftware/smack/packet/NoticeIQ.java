/*
 * Builds an XMPP IQ whose child is a notice element holding a type text and a data text,
 * optionally followed by an empty req element carrying an ack id. The setters must run before
 * serialization, because the builder reads the fields each time it runs.
 */
package org.jivesoftware.smack.packet;

import android.text.TextUtils;

public class NoticeIQ extends IQ {
    public static final String ELEMENT_NAME = "notice";
    public static final String NAMESPACE = "http://im.shop.example/notice";

    /**
     * These are values for the type element, but the builder writes whatever string is set without
     * checking it against them.
     */
    public static final String TYPE_STAR_MARK_CHANGE = "starmark-change";
    public static final String TYPE_BLACK_LIST_CHANGE = "blacklist-change";
    public static final String TYPE_PUSH = "push";
    public static final String TYPE_MESSAGE_SYNC = "message-sync";
    public static final String TYPE_CLEAR_NOTICE = "message-unread-clear";
    //新消息提醒
    public static final String TYPE_ZS_NEW_NOTICE = "zs-new-notice";
    //消息置成已读
    public static final String TYPE_ZS_READ_NOTICE = "zs-read-notice";
    private String data;
    private String noticeType;
    private String ackId;

    public NoticeIQ() {
        super(ELEMENT_NAME, NAMESPACE);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append("<").append(ELEMENT_NAME).append(" xmlns=\"").append(NAMESPACE).append("\">");
        // String.valueOf turns a null type or data into the text null, so unset fields still
        // produce both elements.
        xml.append("<type>").escape(String.valueOf(noticeType)).append("</type>");
        xml.append("<data>").escape(String.valueOf(data)).append("</data>");
        xml.append("</").append(ELEMENT_NAME).append(">");
        // An empty or null ack id leaves out the req element, which otherwise follows the closing
        // notice tag.
        if (!TextUtils.isEmpty(getAckId())) {
            xml.append("<req id=\"").escape(getAckId()).append("\"></req>");
        }
        return xml;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public String getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(String noticeType) {
        this.noticeType = noticeType;
    }

    public String getAckId() {
        return ackId;
    }

    public void setAckId(String ackId) {
        this.ackId = ackId;
    }
}
