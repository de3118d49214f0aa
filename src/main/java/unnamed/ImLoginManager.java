/*
 * Holds the chat account, the XMPP connection objects and the state around them, for a subclass
 * that connects and sends. Contacts and messages awaiting a receipt sit in maps guarded by
 * synchronizing on each map. Unread counts per contact are saved to PrefStore under a key built
 * from the current jid and announced with ImMsgChangeEvent. Login outcomes set the connected and
 * loggingIn flags and are announced both as an app broadcast and as a LoginTigaseEvent.
 */
package unnamed;

import android.content.Intent;

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;
import com.fenlezo.qiaoxuan.im.db.dao.DBInterface;
import com.fenlezo.qiaoxuan.im.domain.MessageContact;
import com.fenlezo.qiaoxuan.im.domain.XMPPMessage;
import com.fenlezo.qiaoxuan.im.model.XmppInfo;
import com.fenlezo.qiaoxuan.im.model.event.ImMsgChangeEvent;
import com.fenlezo.qiaoxuan.im.model.event.LoginTigaseEvent;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.ping.PingManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天账号与连接状态：账号（jid、用户名、密码、token）、XmppInfo、联系人、未读数、回执登记，
 * 以及登录结果的广播和 LoginTigaseEvent。XmppManager 在其上做连接与消息。
 */
public abstract class ImLoginManager {
    public static final String changeLinkOkAction = "com.fenlezo.qiaoxuan.im.action.LINK_OK";
    public static final String changeLinkErrAction = "com.fenlezo.qiaoxuan.im.action.LINK_ERR";
    public static final String changeLoginErrAction = "com.fenlezo.qiaoxuan.im.action.LOGIN_ERR";
    /** 联系人上下线，extra "name" 为其 jid */
    public static final String changeMessageOnlineAction = "com.fenlezo.qiaoxuan.im.action.MESSAGE_ONLINE";

    /**
     * This field is static, so every instance reads the same account answer. getServers2 takes
     * both the servers and the ping interval from it.
     */
    private static XmppInfo xmppInfo;

    protected static DBInterface dbInterface;
    protected XMPPTCPConnection connection;
    protected ChatManager chatManager;
    protected Roster roster;
    protected ConnectionListener connectionListener;
    protected PingManager pingManager;
    protected IncomingChatMessageListener messageListener;
    /**
     * volatile makes a write from one thread visible to readers on other threads. isConnected asks
     * the connection instead of reading this flag.
     */
    protected volatile boolean connected;
    protected volatile boolean loggingIn;
    protected boolean reconnectEnabled;
    /**
     * In seconds; it stays 60 unless getServers2 finds a positive interval in xmppInfo.
     */
    protected int pingIntervalSeconds = 60;
    protected String defaultHost;
    protected String defaultServiceName;
    protected MessageContact servicer;
    public int offlineChatCount;
    public int offlineNoticeCount;
    /**
     * Maps a contact jid to its unread count. loadUnreadCounts merges the saved map into it, and
     * notifyMessageChanged saves it back whole.
     */
    protected Map<String, Integer> unreadCounts = new HashMap<>();
    protected final Map<String, MessageContact> contacts = new HashMap<>();
    /**
     * Holds sent messages by id while they wait for their receipt. removePendingMessage gives null
     * for an id never put or already taken.
     */
    private final Map<String, XMPPMessage> pendingMessages = new HashMap<>();
    private Chat chat;
    private MessageContact currentContact;
    private boolean headTipShown;
    /** 随首个订单发给客服的话，发出后清空 */
    public String pendingMessage = "";
    private String jid;
    private String username;
    private String password;
    private String token;
    private String imToken;
    /** Where the chat was opened from (the entrance's source, position type and value). */
    public String imSource, posType, posValue;

    public static XmppInfo getXmppInfo() {
        return xmppInfo;
    }

    public static void setXmppInfo(XmppInfo info) {
        xmppInfo = info;
    }

    public String getJid() { return jid; }
    public void setJid(String jid) { this.jid = jid; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getImToken() { return imToken; }
    public void setImToken(String imToken) { this.imToken = imToken; }
    public Chat getChat() { return chat; }
    public void setChat(Chat chat) { this.chat = chat; }

    /** The contact of the chat open now (null when none). */
    public MessageContact getCurrentContact() { return currentContact; }
    public void setCurrentContact(MessageContact contact) { currentContact = contact; }
    /** The customer-service agent the user was given (null when none). */
    public MessageContact getServicer() { return servicer; }

    public boolean isConnected() {
        return connection != null && connection.isAuthenticated();
    }

    /** The servers of the account answer, else its xmppHost on the standard port. */
    protected List<XmppInfo.Server> getServers2() {
        List<XmppInfo.Server> servers = new ArrayList<>();
        if (xmppInfo != null && xmppInfo.getServers() != null) {
            servers.addAll(xmppInfo.getServers());
        }
        // With no account answer, or an empty server list, the single fallback is defaultHost on
        // 5222, the standard XMPP client port.
        if (servers.isEmpty()) {
            XmppInfo.Server server = new XmppInfo.Server();
            server.setServer(defaultHost);
            server.setPort(5222);
            servers.add(server);
        }
        // A positive ping interval from the account overrides the current value; zero or less
        // keeps it.
        if (xmppInfo != null && xmppInfo.getPingInterval() > 0) {
            pingIntervalSeconds = xmppInfo.getPingInterval();
        }
        return servers;
    }

    /*----------------------------- contacts ------------------------------*/
    public MessageContact getContact(String jid) {
        synchronized (contacts) {
            // A null jid returns null without touching the map.
            return jid == null ? null : contacts.get(jid);
        }
    }

    public boolean containsContact(String jid) {
        return getContact(jid) != null;
    }

    public void putContact(String jid, MessageContact contact) {
        synchronized (contacts) {
            contacts.put(jid, contact);
        }
    }

    public void putContact(MessageContact contact) {
        putContact(contact.getJid(), contact);
    }

    /** A transfer (shiftKf) seen in the background: the new servicer becomes a contact of its group. */
    protected void sendChatMessage(String newJid, String newGroupId, String newNickname, MessageContact oldContact) {
        if (newJid == null) {
            return;
        }
        // An existing contact is updated in place, so its other fields survive. oldContact must
        // not be null, since its chatFor is copied.
        MessageContact contact = containsContact(newJid) ? getContact(newJid) : new MessageContact(0);
        contact.setJid(newJid);
        contact.setServicer(true);
        contact.groupid = newGroupId;
        contact.chatFor = oldContact.chatFor;
        putContact(contact);
        // The transferred agent also becomes the current servicer, as in addServicer.
        servicer = contact;
    }

    /** 聊天页的联系人成为会话里这个 jid 的联系人 */
    public void updateContactInfo(String jid, MessageContact contact) {
        putContact(jid, contact);
    }

    /** 名单里有这个 jid 时，按它的 presence 更新在线状态 */
    public void loadContactInfo(String jid) throws Exception {
        MessageContact contact = getContact(jid);
        // The jid is parsed first, so a malformed jid throws even when no such contact is kept.
        org.jxmpp.jid.BareJid bareJid = org.jxmpp.jid.impl.JidCreate.bareFrom(jid);
        if (contact != null && roster != null && roster.contains(bareJid)) {
            org.jivesoftware.smack.packet.Presence presence = roster.getPresence(bareJid);
            contact.setIsOnline(presence.isAvailable());
            contact.setMode(presence.getMode());
        }
    }

    /** 连接恢复后角标重读未读数 */
    public void onConnectionRestored() {
        notifyMessageChanged();
    }

    /** 当前服务的客服 */
    public void addServicer(MessageContact contact) {
        putContact(contact);
        servicer = contact;
    }

    public boolean hasShownHeadTip() { return headTipShown; }
    public void markHeadTipShown() { headTipShown = true; }

    /*----------------------------- receipts ------------------------------*/
    public void putReceiptMessage(String id, XMPPMessage message) {
        synchronized (pendingMessages) {
            pendingMessages.put(id, message);
        }
    }

    public XMPPMessage removePendingMessage(String id) {
        synchronized (pendingMessages) {
            return pendingMessages.remove(id);
        }
    }

    /*----------------------------- unread ------------------------------*/
    protected String getUnReadMapKey() {
        // Unread counts are stored per account; before setJid is called, the key ends in null.
        return "im_unread_" + jid;
    }

    @SuppressWarnings("unchecked")
    protected void loadUnreadCounts() {
        Object saved = PrefStore.getObject(getUnReadMapKey());
        // Anything saved that is not a Map is ignored. A saved map is merged over the current
        // counts rather than replacing them.
        if (saved instanceof Map) {
            unreadCounts.putAll((Map<String, Integer>) saved);
        }
    }

    public void countUnread(String jid) {
        synchronized (unreadCounts) {
            Integer count = unreadCounts.get(jid);
            // Starts at 1 for a new jid and otherwise adds one; for example, 3 becomes 4. Every
            // increment also saves the whole map and posts an event.
            unreadCounts.put(jid, count == null ? 1 : count + 1);
        }
        notifyMessageChanged();
    }

    /** The users (JIDs) with unread messages. */
    public Collection<String> getUnreadUserIds() { return unreadCounts.keySet(); }

    public void notifyMessageChanged() {
        PrefStore.putObject(unreadCounts, getUnReadMapKey());
        EventBus.getDefault().post(new ImMsgChangeEvent());
    }

    /*----------------------------- login state ------------------------------*/
    protected void onAuthenticated() {
        // Sets only this flag; loggingIn is left for onLoginSuccess or broadcastLoginError to
        // clear.
        connected = true;
    }

    protected void onLoginSuccess() {
        // loggingIn is cleared before the check, so it ends false even when the connection is not
        // authenticated and nothing is announced.
        loggingIn = false;
        if (!isConnected()) {
            return;
        }
        connected = true;
        // the open chat belonged to the connection before this one, which can no longer send
        if (chat != null && chatManager != null) {
            // Only the partner's address carries over; the Chat object itself is replaced.
            chat = chatManager.chatWith(chat.getXmppAddressOfChatPartner());
        }
        // Both channels fire, so broadcast receivers and EventBus subscribers each learn of the
        // success.
        Tao800Application.getInstance().sendBroadcast(new Intent(changeLinkOkAction));
        EventBus.getDefault().post(new LoginTigaseEvent(LoginTigaseEvent.STATUS_SUCESS));
    }

    protected void broadcastLoginError() {
        // A login error clears both flags, while broadcastLinkError below clears only connected
        // and posts no LoginTigaseEvent.
        loggingIn = false;
        connected = false;
        Tao800Application.getInstance().sendBroadcast(new Intent(changeLoginErrAction));
        EventBus.getDefault().post(new LoginTigaseEvent(LoginTigaseEvent.STATUS_FAIL));
    }

    protected void broadcastLinkError() {
        connected = false;
        Tao800Application.getInstance().sendBroadcast(new Intent(changeLinkErrAction));
    }

    protected void reportLoginDiagnosis(boolean success, String errorInfo) {
        // Only logs the outcome.
        Logger.info("xmpp login " + (success ? "ok" : "failed " + errorInfo));
    }

    /** The chat account's params on a request: userjid and im_token. */
    public void appendCommonParams(QueryParams params) {
        // All three overloads add the same two keys, so a request gets the same account params
        // whichever container it uses.
        params.addParam(SearchParams.userJidParam, jid);
        params.addParam("im_token", imToken);
    }

    public void appendCommonParams(RequestParams params) {
        params.put(SearchParams.userJidParam, jid).put("im_token", imToken);
    }

    public void appendCommonParams(Map<String, Object> params) {
        params.put(SearchParams.userJidParam, jid);
        params.put("im_token", imToken);
    }

    /** Upload headers: the app cookie with the im token, as LoggingInterceptor sends them. */
    public void putHeaders(Map<String, String> headers) {
        String cookie = CookieDao.getInstance().getCookieHeader();
        // The token is appended right after the cookie header with no separator added. For
        // example, a cookie a=1; and token t give a=1;im_token="t";. A null token sends the cookie
        // alone.
        headers.put("Cookie", imToken == null ? cookie : cookie + "im_token=\"" + imToken + "\";");
        headers.put("X-Tuan800-Platform", "Android");
    }
}
