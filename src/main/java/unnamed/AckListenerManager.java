/*
 * Marks stored message statuses as acknowledged when Ack stanzas arrive on an XMPP connection.
 * registerAckListener attaches a Smack listener that looks up the MsgStatus whose ack id equals
 * the Ack's packet id and sets it to ACK_SUCCESS. Both onInit, reached through BaseManager.attach,
 * and registerAckListener fill dbInterface, so the listener has a database handle whichever runs
 * first.
 */
package unnamed;

import com.fenlezo.qiaoxuan.im.config.IMConstant;
import com.fenlezo.qiaoxuan.im.db.dao.DBInterface;
import com.fenlezo.qiaoxuan.im.db.entity.MsgStatus;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Ack;
import org.jivesoftware.smack.packet.Stanza;

/**
 * 监听消息的ack包
 */
public class AckListenerManager extends BaseManager {
    private static AckListenerManager INSTANCE = new AckListenerManager();
    private DBInterface dbInterface;

    public static AckListenerManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void onInit() {
        dbInterface = DBInterface.instance();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object object){

    }

    public void registerAckListener(XMPPConnection connection) {
        // acks may come before IMService attaches this manager (onInit)
        dbInterface = DBInterface.instance();
        // The AndFilter holds only the Ack type filter, so it passes exactly the stanzas that
        // filter passes.
        StanzaTypeFilter filter = new StanzaTypeFilter(Ack.class);
        AndFilter andFilter = new AndFilter();
        andFilter.addFilter(filter);

        StanzaListener listener = new StanzaListener() {
            @Override
            public void processStanza(Stanza packet) throws SmackException.NotConnectedException, InterruptedException {
                if (packet instanceof Ack) {
                    // Lookup and update share one lock on the database handle, so acks handled
                    // through this lock cannot interleave their read-then-write of a status row.
                    synchronized (dbInterface) {

                        MsgStatus status = dbInterface.queryStatusByAckId(packet.getPacketID());
                        // An ack whose id matches no stored status is dropped with no effect.
                        if (status != null) {
                            status.setStatus(IMConstant.MsgStatus.ACK_SUCCESS.ordinal());
                            dbInterface.insertOrUpdateMsgStatus(status);
                        }
                    }
                }
            }
        };

        // With a null connection the listener is built but never registered.
        if (connection != null)
            connection.addPacketListener(listener, andFilter);
    }

}
