/*
 * Plain mutable holder that pairs a message's packetId, ackId and userJid with a status code and a
 * local path, a subset of what MessageEntity carries. Unlike MessageEntity, it is not Parcelable,
 * and its status has no default value, so it stays null until it is set.
 */
package com.fenlezo.qiaoxuan.im.db.entity;

public class MsgStatus {

    private String packetId;
    private String ackId;
    private String userJid;
    private Integer status;
    private String path;

    public MsgStatus() {
        super();
    }

    /**
     * Only packetId is filled; every other field stays null.
     */
    public MsgStatus(String packetId) {
        super();
        this.packetId = packetId;
    }

    public MsgStatus(String packetId, String ackId, String userJid, Integer status, String path) {
        super();
        this.packetId = packetId;
        this.ackId = ackId;
        this.userJid = userJid;
        this.status = status;
        this.path = path;
    }


    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public String getAckId() {
        return ackId;
    }

    public void setAckId(String ackId) {
        this.ackId = ackId;
    }

    public String getUserJid() {
        return userJid;
    }

    public void setUserJid(String userJid) {
        this.userJid = userJid;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
