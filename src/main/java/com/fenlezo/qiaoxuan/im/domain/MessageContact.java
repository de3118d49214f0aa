/*
 * Holds the client-side state of one chat partner: identity and routing fields, the Smack chats
 * opened with it, its presence, and the messages exchanged with it. Incoming messages arrive
 * through addMessage. Outgoing ones go through sendMessage or ReSendMessage, which link each
 * message back to this contact before it is sent. Whether a received message counts as unread
 * depends on onTop, which setOnTop flips together with registering or removing the chat page's
 * listener on XmppManager. The chat list and the message list are each locked on themselves, while
 * flags and counters are plain fields.
 */
package com.fenlezo.qiaoxuan.im.domain;

import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.packet.Presence;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.VarargPredicate;
import unnamed.XmppManager;

/**
 * 一个聊天对象（客服）：jid、分组、会话、在线状态、消息列表和未读数。
 */
public class MessageContact {
    /**
     * One single-thread executor shared by every contact, so sends from all contacts run one at a
     * time, in the order they were submitted, off the caller's thread.
     */
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();

    public String groupid;
    /** 1 售前，4 售后 */
    public int chatFor;
    /** 分配结果（ServerAllocationResp.DataBean） */
    public Object data;
    public String name;
    /** 转接前的客服名 */
    public String lastContactName;
    public String welcomeString;
    public boolean isOnLine;
    public Object chatForObj;
    private final int type;
    private String jid;
    private boolean servicer;
    private boolean saleBeforeServicer;
    private boolean onTop;
    private boolean keFuEnd;
    private boolean evaluated;
    private boolean userSpoken;
    private String lastMessageConStr;
    private boolean receiveUserAccess;
    private String dealid;
    private int hisUnReadNum;
    /**
     * Starts as available, so an online contact whose presence mode was never set shows 在线.
     */
    private Presence.Mode mode = Presence.Mode.available;
    /**
     * Guarded by synchronizing on the list itself, as addChat and clearChats do.
     */
    private final List<Chat> chats = new ArrayList<>();
    /**
     * Holds received messages and new outgoing ones. Every access in this class locks the list;
     * hisUnReadNum counts only the received messages that arrived while off top.
     */
    public final List<XMPPMessage> unReadMessageList = new ArrayList<>();

    public MessageContact(int type) {
        this.type = type;
    }

    public String getJid() { return jid; }
    public void setJid(String jid) { this.jid = jid; }
    public boolean isServicer() { return servicer; }
    public void setServicer(boolean servicer) { this.servicer = servicer; }
    public boolean isSaleBeforeServicer() { return saleBeforeServicer; }
    public boolean isOnTop() { return onTop; }
    public void setSaleBeforeServicer(boolean saleBeforeServicer) { this.saleBeforeServicer = saleBeforeServicer; }
    public void setIsOnline(boolean online) { this.isOnLine = online; }
    public boolean isOnLine() { return isOnLine; }
    public boolean isKeFuEnd() { return keFuEnd; }
    public void setEvaluated(boolean evaluated) { this.evaluated = evaluated; }
    public boolean isUserSpoken() { return userSpoken; }
    public void setUserSpoken(boolean userSpoken) { this.userSpoken = userSpoken; }
    public void setLastMessageConStr(String text) { lastMessageConStr = text; }
    public int getUnReadNum() { return hisUnReadNum; }
    /**
     * Falls back to the jid when name is null or empty.
     */
    public String getShowName() { return name == null || name.length() == 0 ? jid : name; }

    /** 标题栏的在线状态：在线、忙碌或离线 */
    public String getUserOnlineStatus() {
        if (!isOnLine) {
            return "离线";
        }
        // dnd, away and xa all count as busy; any other mode, such as available or chat, counts as
        // online.
        return mode == Presence.Mode.dnd || mode == Presence.Mode.away || mode == Presence.Mode.xa ? "忙碌" : "在线";
    }

    /** 聊天页在前台时收它的消息（listener），转到后台时由会话计入未读 */
    public void setOnTop(boolean onTop, IncomingChatMessageListener listener) {
        // Pass the same listener on both calls: going on top registers it with XmppManager, and
        // going off top asks XmppManager to remove that listener.
        this.onTop = onTop;
        if (onTop) {
            XmppManager.getInstance().setMessageListener(listener);
        } else {
            XmppManager.getInstance().removeMessageListener(listener);
        }
    }

    /**
     * Empties the list and zeroes the unread count. Unlike clearAllInfo, it leaves the chats and
     * keFuEnd untouched.
     */
    public void clearMessageList(boolean notify) {
        synchronized (unReadMessageList) {
            unReadMessageList.clear();
        }
        hisUnReadNum = 0;
    }

    /** 一张待发的图片：先进列表，上传和发送由 sendFile 做 */
    public XMPPMessage sendImage(File file, VarargPredicate viewCallback, boolean notify, ExecutorService executor) {
        // Builds the file message and links it to this contact and the view callback; this method
        // itself neither queues the message nor adds it to unReadMessageList.
        XMPPMessage message = new XMPPMessage(0);
        message.setFileMessage(file);
        message.setViewCallBack(viewCallback);
        message.setMessageContact(this);
        return message;
    }

    /** 重发失败的消息；没传上去的图片重新上传 */
    public void ReSendMessage(final XMPPMessage message, ExecutorService executor) {
        message.setMessageContact(this);
        // A message whose file failed to upload goes back through sendFile with resend set. Any
        // other status is resent as a plain message, which is not added to the list again.
        if (message.getSendingStatus() == XMPPMessage.SendingStatus_Sending_FileErr) {
            message.sendFile(true, executor);
        } else {
            sendMessage(message, true);
        }
    }
    public void setMode(Presence.Mode mode) { this.mode = mode; }
    public void setHisUnReadNum(int num) { hisUnReadNum = num; }
    public Object getChatForObj() { return chatForObj; }
    public void setChatForObj(Object chatForObj) { this.chatForObj = chatForObj; }
    public void setDealid(String dealid) { this.dealid = dealid; }
    /** 是否已给这个客服发过欢迎语 */
    public boolean getReceiveUserAccess() { return receiveUserAccess; }
    public void setReceiveUserAccess(boolean receiveUserAccess) { this.receiveUserAccess = receiveUserAccess; }

    /** 客服结束了会话 */
    public void endKeFu() {
        keFuEnd = true;
    }

    public void addChat(Chat chat, boolean replace) {
        synchronized (chats) {
            // With replace true the list is emptied first and ends up holding just this chat; the
            // contains check keeps a chat from being listed twice.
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

    /**
     * Resets chats, messages, the unread count and the ended flag. evaluated, userSpoken and the
     * other fields keep their values.
     */
    public void clearAllInfo() {
        clearChats();
        synchronized (unReadMessageList) {
            unReadMessageList.clear();
        }
        hisUnReadNum = 0;
        keFuEnd = false;
    }

    /**
     * A received message; counted as unread while its chat is not on top.
     */
    public void addMessage(XMPPMessage message, boolean isText) {
        synchronized (unReadMessageList) {
            unReadMessageList.add(message);
        }
        // With the chat page in the background, two incoming messages raise hisUnReadNum from 0 to
        // 2 and call countUnread twice with this jid. While on top, the count stays the same.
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
        // A resend is already in the list, and adding it again would show it twice.
        if (!resend) {
            synchronized (unReadMessageList) {
                unReadMessageList.add(message);
            }
        }
        // message.send runs on the shared sender thread, so the caller returns as soon as the task
        // is queued.
        sender.execute(new Runnable() {
            @Override
            public void run() {
                message.send(resend);
            }
        });
    }
}
