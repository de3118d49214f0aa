package com.fenlezo.qiaoxuan.im.domain;

import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.packet.Presence;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.XmppManager;

/**
 * 一个聊天对象（客服）：jid、分组、会话、在线状态、消息列表和未读数。
 */
public class MessageContact {
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();

    public String groupid;
    /** 1 售前，4 售后 */
    public int chatFor;
    /** 分配结果（ServerAllocationResp.DataBean） */
    public Object data;
    private final int type;
    private String jid;
    private boolean servicer;
    private boolean saleBeforeServicer;
    private boolean onTop;
    private boolean online;
    private boolean keFuEnd;
    private int hisUnReadNum;
    private Presence.Mode mode = Presence.Mode.available;
    private Object chatForObj;
    private final List<Chat> chats = new ArrayList<>();
    private final List<XMPPMessage> messages = new ArrayList<>();

    public MessageContact(int type) {
        this.type = type;
    }

    public String getJid() { return jid; }
    public void setJid(String jid) { this.jid = jid; }
    public boolean isServicer() { return servicer; }
    public void setServicer(boolean servicer) { this.servicer = servicer; }
    public boolean isSaleBeforeServicer() { return saleBeforeServicer; }
    public boolean isOnTop() { return onTop; }
    public void setIsOnline(boolean online) { this.online = online; }
    public void setMode(Presence.Mode mode) { this.mode = mode; }
    public void setHisUnReadNum(int num) { hisUnReadNum = num; }
    public Object getChatForObj() { return chatForObj; }

    /** 客服结束了会话 */
    public void endKeFu() {
        keFuEnd = true;
    }

    public boolean isKeFuEnd() { return keFuEnd; }

    public void addChat(Chat chat, boolean replace) {
        synchronized (chats) {
            if (replace) {
                chats.clear();
            }
            if (!chats.contains(chat)) {
                chats.add(chat);
            }
        }
    }

    public void clearChats() {
        synchronized (chats) {
            chats.clear();
        }
    }

    public void clearAllInfo() {
        clearChats();
        synchronized (messages) {
            messages.clear();
        }
        hisUnReadNum = 0;
        keFuEnd = false;
    }

    /**
     * A received message; counted as unread while its chat is not on top.
     */
    public void addMessage(XMPPMessage message, boolean isText) {
        synchronized (messages) {
            messages.add(message);
        }
        if (!onTop) {
            hisUnReadNum++;
            XmppManager.getInstance().countUnread(jid);
        }
    }

    /**
     * Sends off the main thread; a new message (not a resend) joins the list first.
     */
    public void sendMessage(final XMPPMessage message, final boolean resend) {
        message.setMessageContact(this);
        if (!resend) {
            synchronized (messages) {
                messages.add(message);
            }
        }
        sender.execute(new Runnable() {
            @Override
            public void run() {
                message.send(resend);
            }
        });
    }
}
