/*
 * Carries one chat message between database, network and UI code, and lets Android pass it between
 * components as a Parcelable. writeToParcel writes every field in a fixed order, and the protected
 * Parcel constructor reads them back in exactly that order; CREATOR gives the framework access to
 * that constructor. Boxed numeric fields are written with writeValue, so a null survives the round
 * trip. toString prints every field except ackId, for logging.
 */
package com.fenlezo.qiaoxuan.im.db.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenlezo.qiaoxuan.im.config.IMConstant;

import java.util.Arrays;

public class MessageEntity implements Parcelable {
    private String packetId;
    private String userJid;
    private String subject;
    private String ackId;
    private String body;
    private Integer msgType;
    private Long seq;
    private Long prvSeq;
    private Long date;
    private String[] mixInfo;
    private String path;
    /**
     * The stored value is an enum ordinal, not the enum itself, so reordering the
     * IMConstant.MsgStatus constants changes what existing values mean. Every constructor leaves
     * this default in place until setStatus is called.
     */
    private Integer status = IMConstant.MsgStatus.SUCCESS.ordinal();

    public MessageEntity() {
        super();
    }

    public MessageEntity(String packetId) {
        super();
        this.packetId = packetId;
    }

    /**
     * mixInfo and path are not parameters here, so they stay null, and status keeps its SUCCESS
     * default.
     */
    public MessageEntity(String packetId, String userJid, String subject, String ackId, String body,
                         Integer msgType, Long seq, Long prvSeq, Long date) {
        super();
        this.packetId = packetId;
        this.userJid = userJid;
        this.subject = subject;
        this.ackId = ackId;
        this.body = body;
        this.msgType = msgType;
        this.seq = seq;
        this.prvSeq = prvSeq;
        this.date = date;
    }

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public String getUserJid() {
        return userJid;
    }

    public void setUserJid(String userJid) {
        this.userJid = userJid;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getAckId() {
        return ackId;
    }

    public void setAckId(String ackId) {
        this.ackId = ackId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Integer getMsgType() {
        return msgType;
    }

    public void setMsgType(Integer msgType) {
        this.msgType = msgType;
    }

    public Long getSeq() {
        return seq;
    }

    public void setSeq(Long seq) {
        this.seq = seq;
    }

    public Long getPrvSeq() {
        return prvSeq;
    }

    public void setPrvSeq(Long prvSeq) {
        this.prvSeq = prvSeq;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    /**
     * The read order must match writeToParcel field by field: the five strings, then msgType, seq,
     * prvSeq and date, then mixInfo, status and path. Swapping any two reads would put values into
     * the wrong fields or misread the parcel.
     */
    protected MessageEntity(Parcel in) {
        packetId = in.readString();
        userJid = in.readString();
        subject = in.readString();
        ackId = in.readString();
        body = in.readString();
        // readValue pairs with writeValue, which tags each value with its type, so a null Integer
        // or Long comes back as null rather than zero.
        msgType = (Integer) in.readValue(Integer.class.getClassLoader());
        seq = (Long) in.readValue(Long.class.getClassLoader());
        prvSeq = (Long) in.readValue(Long.class.getClassLoader());
        date = (Long) in.readValue(Long.class.getClassLoader());
        // createStringArray pairs with writeStringArray, so a null mixInfo is read back as null
        // rather than an empty array.
        mixInfo = in.createStringArray();
        status = (Integer) in.readValue(Integer.class.getClassLoader());
        path = in.readString();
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

    public String[] getMixInfo() {
        return mixInfo;
    }

    public void setMixInfo(String[] mixInfo) {
        this.mixInfo = mixInfo;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packetId);
        dest.writeString(userJid);
        dest.writeString(subject);
        dest.writeString(ackId);
        dest.writeString(body);
        dest.writeValue(msgType);
        dest.writeValue(seq);
        dest.writeValue(prvSeq);
        dest.writeValue(date);
        dest.writeStringArray(mixInfo);
        dest.writeValue(status);
        dest.writeString(path);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<MessageEntity> CREATOR = new Parcelable.Creator<MessageEntity>() {
        @Override
        public MessageEntity createFromParcel(Parcel in) {
            return new MessageEntity(in);
        }

        @Override
        public MessageEntity[] newArray(int size) {
            return new MessageEntity[size];
        }
    };

    @Override
    public String toString() {
        // mixInfo is printed with Arrays.toString so its elements appear, not the array's identity
        // hash.
        return "MessageEntity{" +
                "packetId='" + packetId + '\'' +
                ", userJid='" + userJid + '\'' +
                ", subject='" + subject + '\'' +
                ", body='" + body + '\'' +
                ", msgType=" + msgType +
                ", seq=" + seq +
                ", prvSeq=" + prvSeq +
                ", date=" + date +
                ", mixInfo=" + Arrays.toString(mixInfo) +
                ", status=" + status +
                ", path='" + path + '\'' +
                '}';
    }
}
