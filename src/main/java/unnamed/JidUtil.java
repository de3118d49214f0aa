/*
 * Wraps JidCreate: parseJid accepts only a bare local@domain address, toJid accepts any JID form,
 * and both throw XmppStringprepException on invalid text.
 */
package unnamed;

import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

/**
 * 文本 jid 转 Smack 的 Jid。
 */
public class JidUtil {

    public static EntityBareJid parseJid(String jid) throws XmppStringprepException {
        return JidCreate.entityBareFrom(jid);
    }

    public static Jid toJid(String jid) throws XmppStringprepException {
        return JidCreate.from(jid);
    }
}
