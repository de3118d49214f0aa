package unnamed;

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;

/**
 * Message carrying the app version and the network type as two extensions without a namespace.
 */
public class DeviceInfoMessage extends Message {
    public DeviceInfoMessage() {
        addExtension(new VersionExtension());
        addExtension(new NetworkExtension());
    }

    class VersionExtension implements PacketExtension {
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
            // The version is read each time toXML runs, not when the message is built.
            sb.append("<version>").append(Tao800Application.getInstance().getVersionName()).append("</version>");
            return sb.toString();
        }
    }

    class NetworkExtension implements PacketExtension {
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
            // The network type is likewise read each time toXML runs.
            sb.append("<network>").append(NetworkInfoUtils.getNetworkType()).append("</network>");
            return sb.toString();
        }
    }
}
