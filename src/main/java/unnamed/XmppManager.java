package unnamed;

import android.content.Intent;
import android.text.TextUtils;

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;
import com.fenlezo.qiaoxuan.common.utils.LogUtil;
import com.fenlezo.qiaoxuan.im.db.dao.DBInterface;
import com.fenlezo.qiaoxuan.im.domain.MessageContact;
import com.fenlezo.qiaoxuan.im.domain.XMPPMessage;
import com.fenlezo.qiaoxuan.im.model.XmppInfo;
import com.fenlezo.qiaoxuan.im.model.resp.NewOrderResp;
import com.fenlezo.qiaoxuan.im.services.IMService;

import java.io.IOException;
import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.android.AndroidSmackInitializer;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Ack;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.provider.RosterPacketProvider;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import unnamed.StringUtils;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.stringprep.XmppStringprepException;

public class XmppManager extends ImLoginManager implements ImMessageContract.ImMessageView {

	private static XmppManager instance;

	private AckListenerManager ackListenerManager = AckListenerManager
			.getInstance();
	private PresenceManager presenceManager = PresenceManager.getInstance();

	private ImMessageContract.ImMessagePresenter messagePresenter;
	private EmptyPresenter emptyPresenter = EmptyPresenter.getInstance();

	private VarargHandler networkCallback = new VarargHandler() {
		@Override
		public boolean handle(Object[] param) {
			if (reconnectEnabled) {
				if (NetworkMonitor.isNetworkAvailable()) {
					if (!connected) { // force reconnect after network switch
						if (connection != null) {
							ReconnectionManager manager = ReconnectionManager
									.getInstanceFor(connection);
							manager.setReconnectionPolicy(ReconnectionManager.ReconnectionPolicy.FIXED_DELAY);

							manager.setFixedDelay(5);
							manager.enableAutomaticReconnection();
						}
						new Thread(new Runnable() {
							@Override
							public void run() {
								connectAndLogin();
							}
						}).start();
					}
				} else {
					if (connection != null) {
						ReconnectionManager manager = ReconnectionManager
								.getInstanceFor(connection);
						manager.disableAutomaticReconnection();
					}
				}
			}
			return false;
		}
	};

	public XmppManager() {
		loadUnreadCounts();
		if (dbInterface == null) {
			dbInterface = DBInterface.instance();
			dbInterface.initDbHelp();
		}
		startImService();
		messagePresenter = new ChatOrderPresenter(this);
	}

	public synchronized static XmppManager getInstance() {
		if (instance == null) {
			instance = new XmppManager();
		}
		return instance;
	}

	private void startImService() {
		try {
			// start ImService
			Intent mIntent = new Intent();
			mIntent.setClass(Tao800Application.getInstance(), IMService.class);
			Tao800Application.getInstance().startService(mIntent);
		}catch (Exception e){}

	}

	private void ackMessage(Message msg) {
		sendAck(msg.getStanzaId());
	}

	public boolean isImEnabled() {
		return PrefStore.getBooleanFromFile("_im", getJid(), true);
	}

	public void enableIm() {
		PrefStore.putBooleanToFile("_im", getJid(), true);
	}

	public int getSpecialUnreadCount() {
		return getUnreadCountByType(1)
				+ offlineChatCount;
	}

	public synchronized void clearUnread() {
		if (unreadCounts != null && unreadCounts.size() > 0) {
			synchronized (unreadCounts) {
				Iterator<Map.Entry<String, Integer>> it = unreadCounts
						.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, Integer> entry = it.next();
					if (AppUtils.isSpecialId(entry.getKey())) {
						it.remove();
					}
				}
			}
		}

		synchronized (contacts) {
			if (contacts.size() > 0) {
				Iterator<MessageContact> it = contacts.values().iterator();
				while (it.hasNext()) {
					MessageContact contact = it.next();
					if (AppUtils.isSpecialId(contact.getJid())) {
						contact.setHisUnReadNum(0);
					}
				}
			}
		}
		XmppManager.getInstance().offlineChatCount = 0;
		notifyMessageChanged();
	}

	public int getTotalUnread() {
		return getUnreadCountByType(3)
				+ offlineNoticeCount + offlineChatCount;
	}

	private synchronized int getUnreadCountByType(int type) {
		int count = 0;
		int specialCount = 0;

		if (unreadCounts != null && unreadCounts.size() > 0) {
			for (String jid : unreadCounts.keySet()) {
				if (AppUtils.isSpecialId(jid)) {
					specialCount += unreadCounts.get(jid);
				} else {
					count += unreadCounts.get(jid);
				}
			}
		}

		int result = 0;
		switch (type) {
		case 1:
			result = specialCount;
			break;
		case 2:
			result = count;
			break;
		case 3:
			result = specialCount + count;
			break;
		default:
			break;
		}

		return result;
	}

	public synchronized void removeUnreadKeys(List<String> keys,
											  boolean isSepcial) {
		if (keys == null || unreadCounts == null) {
			return;
		}
		for (String key : keys) {
			if (isSepcial && AppUtils.isSpecialId(key)) {
				unreadCounts.remove(key);
			}

			if (!isSepcial && !AppUtils.isSpecialId(key)) {
				unreadCounts.remove(key);
			}
		}
		PrefStore.putObject(unreadCounts, getUnReadMapKey());
	}

	public Chat createChat(String jid) throws Exception {
		Chat chat = null;
		if (chatManager != null) {
			chat = chatManager.chatWith(JidUtil.parseJid(jid));
			setChat(chat);
			getContact(jid).addChat(chat, false);
		}
		return chat;
	}

	public boolean isReconnectEnabled() {
		return reconnectEnabled;
	}

	public void setLoggedIn(boolean isLoggedIn, boolean isGuest) {
		reconnectEnabled = isLoggedIn;
		if (isLoggedIn) {
			NetworkMonitor.getInstance().addListener(networkCallback);
			AppForegroundMonitor.getInstance().start();
		} else {
			NetworkMonitor.getInstance().removeListener(networkCallback);
			disconnectAndReset();
			setJid(null);
			setUsername(null);
			setPassword(null);
			setToken(null);

            offlineChatCount = 0;
            offlineNoticeCount = 0;

            synchronized (contacts) {
                for (MessageContact m : contacts.values()) {
                    if (m != null) {
                        if (isGuest) {
                            m.clearAllInfo();
                        } else {
                            m.clearChats();
                        }
                    }
                }
            }

            if (isGuest) {
                synchronized (contacts) {
                    contacts.clear();
                }
                synchronized (unreadCounts) {
                    if (unreadCounts != null) {
                        PrefStore.putObject(unreadCounts, getUnReadMapKey());
                        unreadCounts.clear();
                    }
                }
            }
            if (servicer != null) {
                servicer = null;
            }
			notifyMessageChanged();

			instance = null;
		}
	}

	public void connectAndLogin() {
		synchronized (this) {
			if (connected || loggingIn) {
				return;
			}
			loggingIn = true; // prevent multiple reconnect
		}
		disconnectAndReset();
		try {
			String token = getPassword();
			String resource = getToken() + "_android";
			String jid = getJid() + "/" + resource;
			String userName = getUsername();
			if (StringUtils.isEmpty(userName)) {
				broadcastLoginError();
				return;
			} else {
				login(userName, token, resource);
			}
			if(connection!=null){
					IQ iq = new IQ("query", "jabber:iq:version") {
					@Override
					protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
						xml.rightAngleBracket();
						xml.optElement("name", "ackflag");
						xml.optElement("version", Tao800Application.getInstance().getVersionName());
						xml.optElement("os", "android");
						return xml;
					}
				};
				iq.setType(IQ.Type.result);
				connection.sendStanza(iq);
			}
			onLoginSuccess();
			reportLoginSuccess();
		} catch (SmackException e) {
			e.printStackTrace();
			if (e instanceof SmackException.AlreadyLoggedInException) {
				Logger.info("has AlreadyLoggedInException");
			} else {
				broadcastLoginError();
			}
			reportLoginFailure(e);
		} catch (IOException e) {
			e.printStackTrace();
			broadcastLoginError();
			reportLoginFailure(e);
		} catch (XMPPException e) {
			e.printStackTrace();
			broadcastLoginError();
			reportLoginFailure(e);
		} catch (Exception e) {
			e.printStackTrace();
			broadcastLoginError();
			reportLoginFailure(e);
		}
	}

	public boolean sendAck(final String id) {
		try {
			if (connection == null) {
				return false;
			}
			connection.sendStanza(new Stanza() {
				@Override
				public String toString() {
					return "";
				}

				@Override
				public CharSequence toXML() {
					return "<ack id=\"" + org.jivesoftware.smack.util.StringUtils.escapeForXmlAttribute(id) + "\"></ack>";
				}
			});
		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
			return false;
		} catch (InterruptedException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	protected void startPing() throws SmackException.NotConnectedException, InterruptedException {
		pingManager = PingManager.getInstanceFor(connection);
		pingManager.pingMyServer(true);
		pingManager.setPingInterval(pingIntervalSeconds);
		pingManager.registerPingFailedListener(new PingFailedListener() {
			@Override
			public void pingFailed() {
				if(pingManager!=null){
					pingManager.setPingInterval(pingIntervalSeconds);
				}
				if(connection!=null){
					connection.instantShutdown();
					if (connectionListener != null) {
						connectionListener.connectionClosedOnError(new IOException());
					}
				}
			}
		});
	}

	private void initConnectionListener() {
		if (connectionListener == null) {
			connectionListener = new ConnectionListener() {

				@Override
				public void connected(XMPPConnection connection) {
					Logger.debug("addReConnectionListener connected");
				}

				@Override
				public void authenticated(XMPPConnection connection, boolean resumed) {
					Logger.debug("addReConnectionListener authenticated");
					onAuthenticated();
				}

				@Override
				public void connectionClosed() {
					Logger.debug("addReConnectionListener connectionClosed");
				}

				@Override
				public void connectionClosedOnError(Exception e) {
					Logger.debug("connectionClosedOnError ");
					try {
						// wait server close connection completely
						Thread.sleep(500);
					} catch (Exception ee) {
						e.printStackTrace();
					}
					if(e instanceof XMPPException.StreamErrorException){
						StreamError streamError = ((XMPPException.StreamErrorException) e).getStreamError();
						if (!StreamError.Condition.conflict.equals(streamError.getCondition())) {
							broadcastLinkError();
							if (NetworkMonitor.isNetworkAvailable()) {
								connectAndLogin();
							}
						}
					}else{
						broadcastLinkError();
						if (NetworkMonitor.isNetworkAvailable()) {
							connectAndLogin();
						}
					}
				}

				@Override
				public void reconnectingIn(int seconds) {
					Logger.debug("addReConnectionListener reconnectingIn");
					if (reconnectEnabled && NetworkMonitor.isNetworkAvailable()) {
						if (isConnected()) {
							Logger.debug("已经登陆完成");
						}
					} else {
						Logger.debug("不需要连接或者没有网络");
					}
				}

				@Override
				public void reconnectionSuccessful() {
					Logger.debug("现在这个应该是没有 addReConnectionListener ");
				}

				@Override
				public void reconnectionFailed(Exception e) {
					Logger.debug("addReConnectionListener reconnectionFailed");
					broadcastLinkError();
					if (NetworkMonitor.isNetworkAvailable()) {
						connectAndLogin();
					}
				}
			};
		}
		if (connection != null) {
			connection.addConnectionListener(connectionListener);
		}
	}

	private void addIncomingListeners() {
		chatManager.addIncomingListener(incomingListener);

		//处理离线消息
		chatManager.addIncomingListener(offlineMsgListener);
	}

	public void setMessageListener(IncomingChatMessageListener messageListener) {
		if (this.messageListener != null && chatManager != null) {
			chatManager.removeListener(this.messageListener);
		}
		this.messageListener = messageListener;
		if (chatManager != null) {
			chatManager.addIncomingListener(this.messageListener);
		}
	}

	public void removeMessageListener(IncomingChatMessageListener messageListener) {
		if (chatManager != null) {
			chatManager.removeListener(messageListener);
		}
		this.messageListener = null;
	}

	private IncomingChatMessageListener offlineMsgListener = new IncomingChatMessageListener() {
		@Override
		public void newIncomingMessage(EntityBareJid entityBareJid, Message message, Chat chat) {
			Logger.debug("offline msg " + chat + "  " + message);
			if (message.getBody() == null) {
				return;
			}

			ackMessage(message);
			if (message.hasExtension(DelayInformation.ELEMENT, DelayInformation.NAMESPACE)) {
				offlineChatCount++;
				notifyMessageChanged();
			}
		}
	};

	/**
	 * save MessageContact & ImMessage
	 */
	public IncomingChatMessageListener incomingListener = new IncomingChatMessageListener() {
		@Override
		public void newIncomingMessage(EntityBareJid eBareJid, Message message, Chat chat) {
			Logger.debug("背景消息 chat " + chat + "  " + message);
			if (message.getBody() == null) {
				Logger.debug("背景回执 " + chat + "  " + message);
				List<ExtensionElement> extensions = message.getExtensions();
				if(extensions!=null && !extensions.isEmpty() && extensions.get(0) instanceof DeliveryReceipt){
					DeliveryReceipt extension =(DeliveryReceipt) extensions.get(0);
					String packetId = extension.getId();
					XMPPMessage cacheMessage = getInstance().removePendingMessage(packetId);
					if (cacheMessage != null) {
						cacheMessage.setSendingStatus(2, false);
					}
				}
				return;
			}

			Logger.debug("背景聊天 " + chat + "  " + message);
			ackMessage(message);
			String from = getChatPartnerJid(chat);
			MessageContact mMessageContact = getContact(from);
			LogUtil.d("spf", mMessageContact == null ? "contack is null"
					: mMessageContact.getJid());
			if (mMessageContact == null) {
				return;
			}
			LogUtil.d("spf",
					mMessageContact.isOnTop() ? "mMessageContact is onTop"
							: "mMessageContact is back");
			if (mMessageContact == null || mMessageContact.isOnTop()) {
				return;
			}
			XMPPMessage imMessage = new XMPPMessage(0);
			imMessage.isSend = false;
			imMessage.setGetMessage(message);
			int messageType = imMessage.checkMessageType();

			if (null != mMessageContact) {
				if (messageType == 19) {
					mMessageContact.endKeFu();

				} else if (messageType == 20) {
					if (mMessageContact.isServicer()) {
						StandardExtensionElement extension = (StandardExtensionElement) message.getExtension("extension", "http://im.zhe800.com");
						String newjid = null, newgroupid = null, newnickname = null;
						if (extension != null) {
							if (extension.getFirstElement("newjid") != null)
								newjid = extension.getFirstElement("newjid").getText();
							if (extension.getFirstElement("newgroupid") != null)
								newgroupid = extension.getFirstElement("newgroupid").getText();
							if (extension.getFirstElement("newnickname") != null)
								newnickname = extension.getFirstElement("newnickname").getText();

							sendChatMessage(newjid, newgroupid, newnickname, mMessageContact);

						}
					}
				} else if (messageType == 32) {


				} else {
					if (messageType == 50) {
						handleOrderText(message.getBody(), message.getStanzaId(),
								mMessageContact, messageType);
					} else {
						if (messageType == 37) {
							// system messages are added only when their subject resolves
							if (!parseMessageSubject(imMessage.getGetMessage())) {
								return;
							}
						}
						imMessage.setMessageContact(mMessageContact);
						mMessageContact.addMessage(imMessage,
								messageType == 17);
					}
				}
			} else {
				Logger.debug("出现不该出现问题201504102114");
			}
		}

		private void handleOrderText(String body, String id,
				MessageContact messageContact, int type) {
			if (!TextUtils.isEmpty(body) && body.startsWith("订单号：")) {
				String orderId = body.substring("订单号：".length());
				if (!TextUtils.isEmpty(orderId)) {
					messagePresenter.sendMessage(orderId, id, messageContact,
							type);
				}else{
					onTextMessage(body, id, messageContact, type);
				}
			} else {
				onTextMessage(body, id, messageContact, type);
			}
		}
	};

	public String getChatPartnerJid(Chat chat) {
		return chat.getXmppAddressOfChatPartner().toString();
	}

	private void initRoster() {
		roster = Roster.getInstanceFor(connection);
		if (roster != null) {
			roster.setSubscriptionMode(Roster.SubscriptionMode.accept_all);
		}
	}

	/**
	 * 状态监听
	 */
	private void initPresenceListener() {
		StanzaTypeFilter filter1 = new StanzaTypeFilter(Presence.class);
		AndFilter filter = new AndFilter();
		filter.addFilter(filter1);
		StanzaListener presenceListener = new StanzaListener() {

			@Override
			public void processStanza(Stanza packet) throws SmackException.NotConnectedException, InterruptedException {
				if (packet instanceof Presence) {
					handlePresence(packet);
				} else {
					Logger.debug("监听到" + packet.toXML());
				}
			}
		};
		if (connection != null) {
			connection.addPacketListener(presenceListener, filter);
		}
	}

	/**
	 * 处理状态消息的packets
	 *
	 * @param packet
	 */
	private void handlePresence(Stanza packet) {
		Presence packet2 = (Presence) packet;
		final String fromJid = StringUtils.substringBefore(packet2.getFrom().toString(), "/");
		if (StringUtils.isEmpty(fromJid) || fromJid.equals(getJid())) {
			return;
		}
		MessageContact mMessageContact = getContact(fromJid);

		if (mMessageContact == null) {
			mMessageContact = new MessageContact(0);
			mMessageContact.setJid(fromJid);
			putContact(fromJid, mMessageContact);
		}

		if (packet2.getType() != null) {
			Presence.Type presenceType = packet2.getType();
			if (presenceType.equals(Presence.Type.subscribe)
					|| presenceType.equals(Presence.Type.subscribed)
					|| presenceType.equals(Presence.Type.unsubscribe)
					|| presenceType.equals(Presence.Type.unsubscribed)) {
			} else if (presenceType.equals(Presence.Type.unavailable)) {
				Logger.debug("下线" + packet2.getFrom());
				mMessageContact.setIsOnline(false);
			} else if (presenceType.equals(Presence.Type.available)) {
				Logger.debug("上线" + packet2.getFrom());
				mMessageContact.setIsOnline(true);
			} else if (presenceType.equals(Presence.Type.error)) {
			}
		}
		if (packet2.getMode() != null) {
			Logger.debug("状态" + packet2.getFrom() + packet2.getMode());
			mMessageContact.setMode(packet2.getMode());
		} else {
			mMessageContact.setMode(Presence.Mode.available);
		}

	}

	/**
	 * 登录到服务器实现
	 *
	 * @param server
	 * @param userName
	 * @param token
	 */
	private void loginToServer(XmppInfo.Server server, String userName, String token, String resource) throws IOException, XMPPException, SmackException {
		if (server != null && !TextUtils.isEmpty(server.getServer())) {
			LogUtil.d("XmppTool", "xmpp login host:"
					+ server.getServer() + "port: " + server.getPort());
		}

		XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder()
				.setUsernameAndPassword(userName, token)
				.setResource(resource)
				.setHostAddress(InetAddress.getByName(server.getServer()))
				.setPort(server.getPort())
				.setXmppDomain(defaultServiceName)
				.setConnectTimeout(10000)
				.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
				.setSendPresence(true)
				.setDebuggerEnabled(false)
				.setCompressionEnabled(true);

		if (server.isEncrypt()) {
			TrustManager[] tm = createTrustManagers();
			SSLContext sc;
			try {
				sc = SSLContext.getInstance("TLS");
				sc.init(null, tm, new SecureRandom());
				builder.setCustomSSLContext(sc);
				builder.setSocketFactory(sc.getSocketFactory());
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (KeyManagementException e) {
				e.printStackTrace();
			}
		}

		new ProviderManager();
		ProviderManager.addExtensionProvider("received", "urn:xmpp:receipts",
				new DeliveryReceipt.Provider());//监听回执
		ProviderManager.addExtensionProvider("request", "urn:xmpp:receipts",
				new DeliveryReceiptRequest.Provider());//请求回执
		ProviderManager.addIQProvider(Ack.ELEMENT_NAME, Ack.NAMESPACE, new Ack.Provider());//服务端ack

		XMPPTCPConnectionConfiguration config = builder.build();

		connection = new XMPPTCPConnection(config);
		if (connection == null) {
			throw new IOException();
		}
		connection.setReplyTimeout(5000L);

		DeliveryReceiptManager.getInstanceFor(connection).setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
		// ChatManager passes only messages with a body: the agent's receipts come here
		DeliveryReceiptManager.getInstanceFor(connection).addReceiptReceivedListener(new ReceiptReceivedListener() {
			@Override
			public void onReceiptReceived(Jid fromJid, Jid toJid, String receiptId, Stanza receipt) {
				XMPPMessage cacheMessage = removePendingMessage(receiptId);
				if (cacheMessage != null) {
					cacheMessage.setSendingStatus(2, false);
				}
			}
		});
		if (connection != null) {
			chatManager = ChatManager.getInstanceFor(connection);
		}
		if (chatManager == null) {
			throw new IOException();
		}
		initRoster();
		initPresenceListener();
		addIncomingListeners();
		initConnectionListener();
		ackListenerManager.registerAckListener(connection);
		presenceManager.registerPresenceListener(connection);
		try {
			connection.connect();
			connection.login();
			startPing();
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			if (connection.isConnected()) {
				connection.disconnect();
			}
			throw ex;
		}
		ReconnectionManager reconnectionManager = ReconnectionManager.getInstanceFor(connection);
		reconnectionManager.setReconnectionPolicy(ReconnectionManager.ReconnectionPolicy.FIXED_DELAY);

		reconnectionManager.setFixedDelay(5);
		reconnectionManager.enableAutomaticReconnection();
	}

	public XMPPConnection getConnection() throws XMPPException, IOException, SmackException {
		if (connection != null && connection.isConnected()) {
			return connection;
		}
		return null;
	}

	public void login(String userName, String token, String resource) throws XMPPException, IOException, SmackException {
		if (connection == null || !connection.isConnected()) {
			List<XmppInfo.Server> servers = getServers2();
			XmppInfo.Server server = null;
			int length = servers.size();
			AndroidSmackInitializer andr = new AndroidSmackInitializer();
			andr.initialize();
			for (int i = 0; i < length; i++) {
				server = servers.get(i);
				if (server != null && !TextUtils.isEmpty(server.getServer())) {
					LogUtil.d("XmppTool", "try login with server="
							+ server.getServer() + "port: " + server.getPort());
				}
				try {
					loginToServer(server, userName, token, resource);
					break;
				} catch (Exception e) {
					if (server != null && !TextUtils.isEmpty(server.getServer())) {
						LogUtil.e("XmppTool",
								"try login failed ex= " + e + " server="
										+ server.getServer() + "port: "
										+ server.getPort());
					}
					e.printStackTrace();
					reportLoginFailure(e);
					if (i == (length - 1)) {
						throw e;
					}
				}
			}
		}
	}

	private void disconnectAndReset() {
		if (connection != null) {
			if (connectionListener != null) {
				connection.removeConnectionListener(connectionListener);
			}
			ReconnectionManager.getInstanceFor(connection).disableAutomaticReconnection();
			connection.disconnect();
		}
		connection = null;
		roster = null;
		chatManager = null;
		connected = false;
		connectionListener = null;
		pingManager = null;
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	private TrustManager[] createTrustManagers() {
		try {
			TrustManagerFactory tmf = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			return tmf.getTrustManagers();
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void addContactToRoster(MessageContact mMessageContact) {
		try {
			if (roster != null && !StringUtils.isEmpty(mMessageContact.getJid())) {
				ProviderManager.addIQProvider("query",
						"jabber:iq:roster", new RosterPacketProvider());

				roster.createEntry(
						JidUtil.toJid(mMessageContact.getJid()).asBareJid(),
						getJid(), new String[]{"最近联系人"});
			} else {
				Logger.debug("roster ==null ");
			}
		} catch (XMPPException e) {
			e.printStackTrace();
		} catch (SmackException.NotLoggedInException e) {
			e.printStackTrace();
		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
		} catch (SmackException.NoResponseException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}  catch (XmppStringprepException e) {
			e.printStackTrace();
		}finally {
			if (mMessageContact != null && !TextUtils.isEmpty(mMessageContact.getJid()) && !containsContact(mMessageContact.getJid())) {
				putContact(mMessageContact.getJid(), mMessageContact);
			}
		}
	}

	public void initSession(String virtualUsername, String virtualPassword, String appToken, String domain, String defaultHost, String defaultServiceName) {
		setUsername(virtualUsername);
		setPassword(virtualPassword);
		setToken(appToken);
		ImApiUrls.domain = domain;
		setLoggedIn(true, false);
		this.defaultHost = defaultHost;
		this.defaultServiceName = defaultServiceName;
	}

	public boolean parseMessageSubject(Message getMessage) {
		if (getMessage == null
				|| "".equals(getMessage.getSubject()))
			return false;
		String subject = PrefStore.getStringFromFile("_im", getMessage.getSubject());
		if (TextUtils.isEmpty(subject)) {
			return false;
		}
		String type = subject.substring(0, 1);
		String content = subject.substring(1);
		if ("1".equals(type)) {
			return true;
		} else if ("2".equals(type)) {
			getMessage.setBody(content);
			return true;

		} else {
			return false;
		}
	}

	/*----------------------------- log report ------------------------------*/
	private void reportLoginSuccess() {
		reportLoginDiagnosis(true, "");
	}

	private void reportLoginFailure(Exception ex) {
		String errorInfo = ex == null ? "" : ex.getClass().getSimpleName() + " " + ex.getMessage();
		reportLoginDiagnosis(false, errorInfo);
	}

	@Override
	public void onOrderMessage(NewOrderResp.OrderInfo orderInfo, String id,
			MessageContact messageContact, int type) {
		XMPPMessage message = new XMPPMessage(0);
		Message asyncMessage = new Message();
		message.setMessageContact(messageContact);
		asyncMessage.setSubject("OrderInfo");
		asyncMessage.setBody("订单号："
				+ orderInfo.getOrderId());
		if (!TextUtils.isEmpty(id)) {
			asyncMessage.setPacketID(id);
		}
		message.setGetMessage(asyncMessage);
		message.isSend = false;

		NewOrderResp.OrderInfo orderCache = new NewOrderResp.OrderInfo();
		orderCache.setOrderId(orderInfo.getOrderId());
		List<NewOrderResp.OrderInfo.ProductInfo> productList = new ArrayList<NewOrderResp.OrderInfo.ProductInfo>();

		for (int i = 0; i < orderInfo.getProductList()
				.size(); i++) {
			NewOrderResp.OrderInfo.ProductInfo temp = (NewOrderResp.OrderInfo.ProductInfo) orderInfo
					.getProductList().get(i);
			NewOrderResp.OrderInfo.ProductInfo product = new NewOrderResp.OrderInfo.ProductInfo();

			product.setProductName(temp.getProductName());
			product.setImagesUrl(temp.getImagesUrl());
			product.setCurPrice(temp.getCurPrice());
			productList.add(product);
		}
		orderCache.setProductList(productList);

		message.setOrderInfo(orderCache);
		message.setMessageContact(messageContact);
		messageContact.addMessage(message,
				type == 17);
	}

	@Override
	public void onTextMessage(String body, String id,
			MessageContact messageContact, int type) {
		addTextMessage(body, id, messageContact, type);
	}

	private void addTextMessage(String body, String id,
			MessageContact messageContact, int type) {

		XMPPMessage message = new XMPPMessage(0);
		Message asyncMessage = new Message();
		asyncMessage.setBody(body);
		if (!TextUtils.isEmpty(id)) {
			asyncMessage.setPacketID(id);
		}
		message.setMessageContact(messageContact);
		message.setGetMessage(asyncMessage);
		message.isSend = false;
		message.setMessageContact(messageContact);
		messageContact.addMessage(message,
				type == 17);

	}
}
