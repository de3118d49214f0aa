/*
 * Plain holder: last message text, its time string, and unread count.
 */
package com.fenlezo.qiaoxuan.im.model;

public class ImUnreadInfo {
    public String lastMsgStr;
    public String lastMsgTime;
    public int unreadNum;
}
