/*
 * Tracks other users' online state from XMPP presence stanzas. registerPresenceListener attaches a
 * listener for Presence stanzas to the given connection, and each stanza goes to handlePresence.
 * That method strips the resource from the sender, skips the current user's own jid, creates and
 * caches a MessageContact in XmppManager for an unseen sender, and then sets the contact's online
 * flag and mode. onInit and the event subscriber are empty.
 */
package unnamed;

import com.fenlezo.qiaoxuan.common.utils.LogUtil;
import com.fenlezo.qiaoxuan.im.domain.MessageContact;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;

/**
 * 在线通知
 */
public class PresenceManager extends BaseManager {

    private static PresenceManager INSTANCE = new PresenceManager();

    public static PresenceManager getInstance() {
        return INSTANCE;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object object){

    }

    @Override
    public void onInit() {

    }

    public void registerPresenceListener(XMPPConnection connection) {
        // The AndFilter wraps only the Presence type filter, so the listener receives Presence
        // stanzas.
        StanzaTypeFilter filter = new StanzaTypeFilter(Presence.class);
        AndFilter andFilter = new AndFilter();
        andFilter.addFilter(filter);

        StanzaListener listener = new StanzaListener() {
            @Override
            public void processStanza(Stanza packet) throws SmackException.NotConnectedException, InterruptedException {
                if (packet instanceof Presence) {
                    handlePresence(packet);
                } else {
                    LogUtil.d("IMPresenceManager", "监听到" + packet.toXML());
                }
            }
        };

        // With a null connection the listener is built but never registered.
        if (connection != null) {
            connection.addPacketListener(listener, andFilter);
        }

    }


    private void handlePresence(Stanza packet) {
        Presence presence = (Presence) packet;

        // The part before the first "/" is kept, turning "user@host/res" into "user@host", so
        // presences from different resources of one user update the same contact.
        String fromId = StringUtils.substringBefore(presence.getFrom().toString(), "/");
        // Presences from the current user's own jid are skipped. Only an exact match of the
        // sender id is skipped.
        if (!StringUtils.isEmpty(fromId) && !fromId.equals(XmppManager.getInstance().getJid())) {
            MessageContact contact = XmppManager.getInstance().getContact(fromId);
            if (contact == null) {
                // The new contact is built with 0 and cached before its state is set, so the
                // updates below reach the cached object.
                contact = new MessageContact(0);
                contact.setJid(fromId);

                XmppManager.getInstance().putContact(fromId, contact);
            }

            // Only unavailable and available change the online flag; subscription and error types
            // do nothing, and a null type leaves the flag as it was.
            if (presence.getType() != null) {
                Presence.Type type = presence.getType();

                if (type.equals(Presence.Type.subscribe)) {
                } else if (type.equals(Presence.Type.subscribed)) {
                } else if (type.equals(Presence.Type.unsubscribe)) {
                } else if (type.equals(Presence.Type.unsubscribed)) {
                } else if (type.equals(Presence.Type.unavailable)) {
                    Logger.logInfo("下线" + presence.getFrom());
                    contact.setIsOnline(false);
                } else if (type.equals(Presence.Type.available)) {
                    Logger.logInfo("上线" + presence.getFrom());
                    contact.setIsOnline(true);

                } else if (type.equals(Presence.Type.error)) {
                }
            }

            // Mode is set whatever the type, so an unavailable presence that carries no mode ends
            // up offline but with mode available.
            if (presence.getMode() != null) {
                Logger.logInfo("状态" + presence.getFrom() + presence.getMode());
                contact.setMode(presence.getMode());
            } else {
                // 未带模式时按可用处理
                contact.setMode(Presence.Mode.available);
            }
        }
    }
}
