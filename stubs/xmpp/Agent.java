package xmpp;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for a customer-service agent at the other end of the app's chat: an XMPP client (Smack)
 * that logs in at the local Prosody (stubs/xmpp/prosody.sh) as an agent of stubs/server/data/im.json,
 * is online, receipts each message that asks for it (XEP-0184) and answers each text with a reply
 * made from it. Start: {@code java -cp <class path> xmpp.Agent [agent node, e.g. 3_servicer0001]},
 * or {@link #start(String)} in-process; {@code disconnect()} takes it offline.
 */
public class Agent {

    public static XMPPTCPConnection start(String node) throws Exception {
        File data = new File(System.getProperty("stub.data", "stubs/server/data"), "im.json");
        JsonObject im = new JsonParser().parse(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject agent = null;
        for (JsonElement element : im.getAsJsonArray("agents")) {
            if (agent == null || element.getAsJsonObject().get("jid").getAsString().equals(node)) {
                agent = element.getAsJsonObject();
            }
        }
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(im.get("domain").getAsString())
                .setHostAddress(InetAddress.getLoopbackAddress())
                .setPort(im.get("c2sPort").getAsInt())
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setUsernameAndPassword(agent.get("jid").getAsString(), agent.get("password").getAsString())
                .setResource("agent")
                .build());
        DeliveryReceiptManager.getInstanceFor(connection).setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
        ChatManager.getInstanceFor(connection).addIncomingListener((from, message, chat) -> {
            if ((message.getSubject() == null || message.getSubject().isEmpty()) && !message.getBody().trim().isEmpty()) {
                try {
                    Message reply = new Message(from, Message.Type.chat);
                    reply.setBody("收到：" + message.getBody());
                    chat.send(reply);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        connection.connect().login();
        System.out.println("agent " + connection.getUser() + " online");
        return connection;
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? args[0] : null);
        Thread.currentThread().join();
    }
}
