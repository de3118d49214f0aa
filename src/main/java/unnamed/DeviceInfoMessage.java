/*
 * Produces Smack messages whose extensions report the app version and network type, with both
 * values looked up when the message is serialized rather than when create runs. setAckId works on
 * any Message, including one from create.
 */
package unnamed;

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Message carrying the app version and the network type as two extensions without a namespace.
 * Smack's Message is final: create() builds one with both extensions, setAckId adds the server-ack
 * request &lt;req id="..."/&gt;.
 */
public class DeviceInfoMessage {
    public static Message create() {
        Message message = new Message();
        message.addExtension(new VersionExtension());
        message.addExtension(new NetworkExtension());
        return message;
    }

    public static void setAckId(Message message, final String ackId) {
        // Removes a req extension added earlier, so calling again replaces the id instead of
        // adding a second request.
        message.removeExtension("req", "");
        message.addExtension(new PacketExtension() {
            public String getElementName() { return "req"; }
            public String getNamespace() { return ""; }
            // The id is escaped for a double-quoted attribute, and the element is written
            // self-closing.
            public CharSequence toXML() { return "<req id=\"" + StringUtils.escapeForXmlAttribute(ackId) + "\"/>"; }
        });
    }

    static class VersionExtension implements PacketExtension {
        @Override
        public String getElementName() {
            return "version";
        }

        @Override
        public String getNamespace() {
            return "";
        }

        @Override
        public CharSequence toXML() {
            StringBuffer sb = new StringBuffer();
            // The version name is read from the application singleton on every serialization.
            sb.append("<version>").append(Tao800Application.getInstance().getVersionName()).append("</version>");
            return sb.toString();
        }
    }

    static class NetworkExtension implements PacketExtension {
        @Override
        public String getElementName() {
            return "network";
        }

        @Override
        public String getNamespace() {
            return "";
        }

        @Override
        public CharSequence toXML() {
            StringBuffer sb = new StringBuffer();
            // The network type is queried again each time the message is turned into XML.
            sb.append("<network>").append(NetworkUtil.getNetworkType()).append("</network>");
            return sb.toString();
        }
    }
}
