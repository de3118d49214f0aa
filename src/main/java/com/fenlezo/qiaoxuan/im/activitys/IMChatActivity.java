/*
 * Runs a one-to-one XMPP chat screen that logs in when needed, shows the conversation and sends
 * text, emoji, image, order and deal messages for the contact stored in contact. Incoming stanzas
 * arrive on the Smack listener thread and are converted to XMPPMessage objects. Each is offered to
 * messageQueue through the thread pool, and a single MessageConsumer takes them in order and posts
 * each one to the main thread, waiting until it has been added before it takes the next. contact
 * must be set before initChat runs, or the page finishes at once. Three broadcast receivers follow
 * the lifecycle: the connect receiver lives during XMPP login, the contact receiver while the page
 * is on top, and the change receiver from onStop to onDestroy.
 */
package com.fenlezo.qiaoxuan.im.activitys;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;
import com.fenlezo.qiaoxuan.common.permission.view.PermissionsActivity;
import com.fenlezo.qiaoxuan.common.utils.LogUtil;
import com.fenlezo.qiaoxuan.im.config.IMConstant;
import com.fenlezo.qiaoxuan.im.dataFaceLoadView.faceEcxeption.ChangeToOtherActivityException;
import com.fenlezo.qiaoxuan.im.dataFaceLoadView.faceUI.androidWrap.FaceHitBaseActivity_2;
import com.fenlezo.qiaoxuan.im.domain.MessageContact;
import com.fenlezo.qiaoxuan.im.domain.SaleBeforeDealInfo;
import com.fenlezo.qiaoxuan.im.domain.XMPPMessage;
import com.fenlezo.qiaoxuan.im.fragment.IMOrderFragment;
import com.fenlezo.qiaoxuan.im.model.XmppInfo;
import com.fenlezo.qiaoxuan.im.model.event.SendOrderEvent;
import com.fenlezo.qiaoxuan.im.model.resp.NewOrderResp;
import com.fenlezo.qiaoxuan.im.model.resp.ServerResp;
import com.fenlezo.qiaoxuan.im.share.models.Deal;
import com.fenlezo.qiaoxuan.im.view.CirclePageIndicator;
import com.fenlezo.qiaoxuan.im.view.GridViewInScrollView;
import com.fenlezo.qiaoxuan.im.view.TitleViewForMessage;
import com.fenlezo.qiaoxuan.im.view.WrapContentHeightViewPager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jxmpp.jid.EntityBareJid;

import unnamed.VarargHandler;
import com.fenlezo.qiaoxuan.R;
import unnamed.AppRouter;
import unnamed.AppUtils;
import unnamed.ChannelHelper;
import unnamed.LoadTask;
import unnamed.ChatPanel;
import unnamed.ChatPresenter;
import unnamed.ChatViewFactory;
import unnamed.DateUtil;
import unnamed.DeviceInfoMessage;
import unnamed.DialogUtil;
import unnamed.EmojiGridAdapter;
import unnamed.EmojiManager;
import unnamed.EmojiPagerAdapter;
import unnamed.EmojiParser;
import unnamed.ImChatContract;
import unnamed.ImListViewLayer;
import unnamed.ImPrefKeys;
import unnamed.ImageFileUtils;
import unnamed.ImageRotateUtil;
import unnamed.ImageSendPreviewDialog;
import unnamed.ItemInfo;
import unnamed.JsonArrayWrapper;
import unnamed.JsonObjectWrapper;
import unnamed.ListUtils;
import unnamed.LoadCallback;
import unnamed.LoadSession;
import unnamed.LoadingPanel;
import unnamed.Logger;
import unnamed.MessageSendErrorDialog;
import unnamed.NetworkMonitor;
import unnamed.NotificationHelper;
import unnamed.PermissionChecker;
import unnamed.PrefStore;
import unnamed.ProductDetailPresenter;
import unnamed.SearchParams;
import unnamed.ServerRequestPresenter;
import unnamed.ServerStatusContract;
import unnamed.StorageUtils;
import unnamed.StringUtils;
import unnamed.ThreadPoolManager;
import unnamed.UrlJumper;
import unnamed.VarargPredicate;
import unnamed.XmppManager;

/**
 * 聊天界面的基类，负责消息的收发、输入面板和表情面板。
 */
public abstract class IMChatActivity extends FaceHitBaseActivity_2 implements MessageSendErrorDialog.OnSendErrorClickListener,
        View.OnClickListener, AdapterView.OnItemClickListener, ImChatContract.ImChatView, ServerStatusContract.ServerStatusView {
    /**
     * 等待上个activity返回后进行处理的动作，-1 表示没有
     */
    public static int pendingActionCode = -1;
    protected final int modeText = 1;
    protected final int modeImage = 2;
    protected final int modeVoice = 3;
    protected RecyclerView recyclerView;
    /**
     * Built in initMessageList with page type 11 and this contact, then passed to LoadTask as the
     * message the list is configured with; it also carries the image-load callback.
     */
    protected XMPPMessage lastMessage;
    protected MessageContact otherContact;
    protected Activity activity;
    protected LinearLayout editLayout;
    protected EditText inputEdit;
    protected TextView sendButton;
    protected LinearLayout loadingLayout;
    protected RelativeLayout mainLayout;
    protected FrameLayout bottomLayout;
    protected ServerRequestPresenter historyLoader;
    protected ChatPanel chatListView;
    protected TitleViewForMessage titleView;
    protected View serviceTabView;
    private ImageButton myOrderButton;
    protected RelativeLayout myOrderLayout;
    /**
     * Incremented for every text and every image sent from this screen. sendTextMessage shows the
     * avatar tip only when this equals 1, so if the first send is an image, a later text sees 2
     * and the tip is skipped.
     */
    protected int sendCount = 0;
    /**
     * Incremented only for incoming type-17 messages, inside the Smack listener.
     */
    protected int receivedCount = 0;
    /**
     * Set true at the end of initChat and false in onPause; loadUnreadMessages adds unread rows to
     * the list only while this is false.
     */
    protected boolean isForeground = false;
    /**
     * Set true each time a message is handed to the queue, whether from the listener, an order
     * lookup or a plain-text fallback.
     */
    protected boolean hasNewMessage = false;
    protected LoadingPanel loadingView;
    /**
     * When true, onCreate does not call initChat and setPvEnabled does not call applyOnTop, so the
     * subclass must run those steps itself.
     */
    protected boolean skipInit = false;
    private IntentFilter connectionFilter;
    private BroadcastReceiver connectionReceiver;
    private File tempImageFile;
    /**
     * Guards loadEmojiConfig so that the remote emoji load and the config save happen at most once
     * per activity, and only after XMPP info exists.
     */
    private boolean configLoaded = false;
    private ImageView sendImageButton;
    private LinearLayout sendImageLayout;
    /**
     * Reset to false in onStop and set by the change receiver; onDestroy clears the current
     * contact's message list only while it is still false.
     */
    private boolean messageChanged;
    private BroadcastReceiver changeReceiver;
    private BroadcastReceiver contactReceiver;
    private IntentFilter changeFilter;
    IntentFilter contactFilter;
    protected ImageView serverErrorView;
    private ExecutorService executorService;
    /**
     * Unbounded queue shared by the QueueOfferTask producers and the single MessageConsumer; an
     * entry whose received and sent messages are both null acts as a refresh marker rather than a
     * row.
     */
    protected BlockingQueue<XMPPMessage> messageQueue = new LinkedBlockingQueue<>();
    protected ImChatContract.ImChatPresenter orderSender;
    protected ProductDetailPresenter loginHelper;

    /**
     * Created and started on the thread pool in onCreate, before initChat, so messages queued
     * during startup are drained as soon as the list exists.
     */
    private MessageConsumer consumerThread;
    /**
     * Makes releaseResources run its body only once, although finish, finishPage and onDestroy all
     * call it.
     */
    private boolean isReleased = false;
    private ImageButton locationButton;
    private ImageButton cameraButton;
    private ImageButton evaluationButton;
    //最新订单Fragment
    protected IMOrderFragment orderFragment;
    private ImageView cancelImageView;
    /**
     * Keyed by the message's string info and filled in onSaleBeforeMessage, so other code can look
     * up the deal info that belongs to a pre-sale message.
     */
    public Map<String, SaleBeforeDealInfo> dealInfoMap = new HashMap<>();
    private RelativeLayout loadFailureLayout;
    protected volatile boolean isSyncing;
    protected boolean isRefreshing = false;
    public interface RetryListener {
        void onRetry();
    }

    /**
     * Invoked when the server-error image is clicked; nothing happens while it is null.
     */
    protected RetryListener errorRetryListener;
    protected LinearLayout reSendLayout;
    private Button reSendCancelButton;
    private Button reSendButton;
    protected LinearLayout sellerRateLayout;
    protected TextView sellerOnlineLabel;
    protected TextView sellerReplyLabel;
    protected TextView sellerGoodLabel;
    protected TextView sellerRespondLabel;
    protected TextView sellerOnlineValue;
    protected TextView sellerReplyValue;
    protected TextView sellerGoodValue;
    protected TextView sellerRespondValue;
    private TextView noChatTipView;
    protected LinearLayout noChatTipLayout;

    /**
     * The conversation partner; every send, resend and list update goes through it, and initChat
     * finishes the page when it is null.
     */
    protected MessageContact contact;

    protected String sessionId;

    private MessageSendErrorDialog evaluationDialog;
    /**
     * Set by itemFaceCallback to the message the user tapped; the resend button and the dialog's
     * confirm path resend it, and every resend or cancel path resets it to null.
     */
    XMPPMessage resendMessage;
    /**
     * Passed to contact.setOnTop in applyOnTop. It runs on the Smack thread, so it only builds
     * messages and queues them; the list is changed later on the main thread by the consumer.
     */
    protected transient IncomingChatMessageListener incomingListener = new IncomingChatMessageListener() {
        @Override
        public void newIncomingMessage(EntityBareJid entityJid, Message message, Chat chat) {
            ((ImListViewLayer) chatListView.getListLayer()).getListView().setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            // A stanza without a body is treated as a possible delivery receipt, never as a chat
            // row.
            if (message.getBody() == null) {
                List<ExtensionElement> extensions = (List) message.getExtensions();

                // Only the first extension is checked. When it is a receipt, the pending message
                // with that id is taken off the pending set and marked with sending status 2.
                if (extensions != null && !extensions.isEmpty() && extensions.get(0) instanceof DeliveryReceipt) {
                    ExtensionElement extension = extensions.get(0);
                    String packetID = ((DeliveryReceipt) extension).getId();
                    XMPPMessage removedMessage = XmppManager.getInstance().removePendingMessage(packetID);
                    if (removedMessage != null) {
                        removedMessage.setSendingStatus(2, false);
                    }
                }
            } else {
                // Resolves the sender through the chat's partner JID; messages from any other
                // contact are ignored here, because the JID check below must match this screen's
                // contact.
                String jid = XmppManager.getInstance().getChatPartnerJid(chat);
                MessageContact chatContact = XmppManager.getInstance().getContact(jid);

                if (chatContact != null && contact != null && TextUtils.equals(chatContact.getJid(), contact.getJid())) {
                    XMPPMessage messageInfo = new XMPPMessage(0);
                    // Defaults to the local receive time. The time element in the extension, when
                    // present and non-empty, replaces it; Long.valueOf throws
                    // NumberFormatException on text that is not a number.
                    messageInfo.setTime(System.currentTimeMillis());

                    StandardExtensionElement timeExtension = (StandardExtensionElement) message.getExtension("extension", "http://im.zhe800.com");
                    if (timeExtension != null && timeExtension.getFirstElement("time") != null) {
                        String selfpTime = timeExtension.getFirstElement("time").getText();
                        if (!TextUtils.isEmpty(selfpTime)) {
                            messageInfo.setTime(Long.valueOf(selfpTime));
                        }
                    }

                    ExtensionElement delayExtension = message.getExtension("delay", "urn:xmpp:delay");
                    // Drops a message whose stanza id is already among the received rows in the
                    // list, so a stanza delivered twice is shown only once.
                    if ((delayExtension != null && isPendingMessage(message)) || isPendingMessage(message)) {
                        return;
                    }

                    // Marks the row as received and keeps the raw stanza, which checkMessageType
                    // then inspects.
                    messageInfo.isSend = false;
                    messageInfo.setGetMessage(message);
                    // Types 17 and 19 fall through and are queued: 17 also updates the contact's
                    // last-message text and receivedCount, and 19 is first passed to
                    // handleMessage. Types 20 and 50 are never queued here; 32 shows the rating
                    // invitation row. Type 37 is queued only when the session allows it to be shown.
                    int type = messageInfo.checkMessageType();
                    if (type == 17) {
                        // Records the incoming text as the contact's last-message string before
                        // the message is queued.
                        contact.setLastMessageConStr(messageInfo.getStringInfo());
                        receivedCount++;
                    } else if (type == 19) {
                        handleMessage(messageInfo);
                    } else if (type == 20) {
                        // The envelope names the new JID, new group id, old group id and new
                        // nickname; absent elements become null. The old group id reaches
                        // sendContactTransfer in its lastMessage parameter.
                        StandardExtensionElement envelope = (StandardExtensionElement) message.getExtension("extension", "http://im.zhe800.com");
                        if (envelope != null) {
                            String targetJid = envelope.getFirstElement("newjid") != null ? envelope.getFirstElement("newjid").getText() : null;
                            String targetGroupId = envelope.getFirstElement("newgroupid") != null ? envelope.getFirstElement("newgroupid").getText() : null;
                            String sourceGroupId = envelope.getFirstElement("oldgroupid") != null ? envelope.getFirstElement("oldgroupid").getText() : null;
                            String targetSeller = envelope.getFirstElement("newnickname") != null ? envelope.getFirstElement("newnickname").getText() : null;

                            sendContactTransfer(targetJid, targetGroupId, sourceGroupId, targetSeller);
                        }

                        return;
                    } else {
                        if (type == 50) {
                            // The body and stanza id go to sendOrderMessage, which resolves the
                            // order through the presenter or falls back to a plain text row;
                            // either way the message is queued later by a callback, not here.
                            sendOrderMessage(message.getBody(), message.getStanzaId());
                            return;
                        }

                        if (type == 37 && !XmppManager.getInstance().parseMessageSubject(messageInfo.getGetMessage())) {
                            return;
                        }
                    }

                    // Queued through the thread pool so this listener thread never waits on the
                    // queue; MessageConsumer picks it up and adds it on the main thread.
                    messageInfo.setMessageContact(contact);
                    ThreadPoolManager.getInstance().execute(new QueueOfferTask(messageQueue, messageInfo));
                    hasNewMessage = true;
                }
            }
        }
    };

    //防重
    boolean forwardHandled;
    /**
     * Opens the chat's subject deal when its card is tapped: category 1 opens the deal's wap_url,
     * any other category opens the detail page by id. It returns false, meaning not handled, when
     * the subject is not a Deal, and it reads contact without a null check.
     */
    protected transient VarargPredicate wapUrlCallback = new VarargPredicate() {
        @Override
        public boolean test(Object[] objects) {
            boolean handled;
            if (contact.chatForObj != null && contact.chatForObj instanceof Deal) {
                Deal deal = (Deal) contact.chatForObj;
                if (deal.category == 1) {
                    UrlJumper.openUrl(IMChatActivity.this, deal.wap_url);
                } else {
                    UrlJumper.openDealDetail(IMChatActivity.this, deal.id);
                }
                handled = true;
            } else {
                handled = false;
            }
            return handled;
        }
    };

    /**
     * objects[0] must be a Boolean; true scrolls the list to the latest row. It always returns
     * false.
     */
    protected transient VarargPredicate imageLoadCallback = new VarargPredicate() {
        @Override
        public boolean test(Object[] objects) {
            if ((Boolean) objects[0]) {
                chatListView.scrollToLatest();
            }
            return false;
        }
    };

    /**
     * Opens the app's user-info route with hideLogout set and records action 7 in
     * pendingActionCode; attached to sent messages so tapping one's avatar leads here.
     */
    VarargPredicate avatarCallback = new VarargPredicate() {
        @Override
        public boolean test(Object[] objects) {
            Intent intent = new Intent();
            intent.putExtra("hideLogout", true);
            AppRouter.openUrlWithIntent(activity, "qiaoxuan://m.qiaoxuan.com/mid/userinfo", intent);

            pendingActionCode = 7;
            return true;
        }
    };
    /**
     * Remembers the tapped message in resendMessage and shows the resend dialog, only while the
     * activity is alive; it always returns false.
     */
    protected transient VarargPredicate itemFaceCallback = new VarargPredicate() {
        @Override
        public boolean test(Object[] objects) {
            if (isActivityAlive()) {
                showEvaluationDialog();
                XMPPMessage message = (XMPPMessage) objects[0];
                resendMessage = message;
            }
            return false;
        }
    };

    /**
     * Worked example: the body "订单号：8812" loses its 4-character prefix to leave "8812", which is
     * looked up through orderSender and later returns through onOrderSent. A body without the
     * prefix, or with nothing after it, is shown through onContactLoaded as a plain text row.
     */
    private void sendOrderMessage(String body, String packetID) {
        if (!TextUtils.isEmpty(body) && body.startsWith("订单号：")) {
            String orderId = body.substring("订单号：".length());

            if (!TextUtils.isEmpty(orderId)) {
                orderSender.loadMessages(orderId, packetID);
                return;
            }
        }

        onContactLoaded(body, packetID);
    }

    /**
     * Delegates to the chat presenter; its result comes back through onSaleBeforeMessage,
     * onMessageSent or onMessageFailed, which redraw the deal holder.
     */
    public void sendDealMessage(XMPPMessage.DealHolder dealHolder, XMPPMessage messageInfo, String params, String url) {
        orderSender.sendChatMessage(dealHolder, messageInfo, params, url);
    }

    /**
     * Builds a received OrderInfo row for the order that sendOrderMessage resolved. It reuses the
     * stanza id when one is given, so the duplicate check in the consumer matches the original
     * stanza. resp.getProductList() must be non-null.
     */
    @Override
    public void onOrderSent(NewOrderResp.OrderInfo resp, String packetID) {
        XMPPMessage xmppMessage = new XMPPMessage(0);
        xmppMessage.setMessageContact(contact);

        Message message = new Message();
        message.setSubject("OrderInfo");
        message.setBody("订单号：" + resp.getOrderId());
        if (!TextUtils.isEmpty(packetID)) {
            message.setPacketID(packetID);
        }

        xmppMessage.setGetMessage(message);
        xmppMessage.isSend = false;

        NewOrderResp.OrderInfo orderInfo = new NewOrderResp.OrderInfo();
        orderInfo.setOrderId(resp.getOrderId());
        List<NewOrderResp.OrderInfo.ProductInfo> productList = new ArrayList<>();

        // Copies only name, image URL and current price of each product into fresh objects; any
        // other product fields are not carried into the row.
        for (int i = 0; i < resp.getProductList().size(); i++) {
            NewOrderResp.OrderInfo.ProductInfo product = (NewOrderResp.OrderInfo.ProductInfo) resp.getProductList().get(i);

            NewOrderResp.OrderInfo.ProductInfo productInfo = new NewOrderResp.OrderInfo.ProductInfo();
            productInfo.setProductName(product.getProductName());
            productInfo.setImagesUrl(product.getImagesUrl());
            productInfo.setCurPrice(product.getCurPrice());
            productList.add(productInfo);
        }

        orderInfo.setProductList(productList);

        xmppMessage.setOrderInfo(orderInfo);
        ThreadPoolManager.getInstance().execute(new QueueOfferTask(messageQueue, xmppMessage));
        hasNewMessage = true;
    }

    /**
     * Fallback for an incoming order message that could not be resolved: the body is queued as a
     * plain received text row.
     */
    @Override
    public void onContactLoaded(String body, String packetID) {
        ThreadPoolManager.getInstance().execute(new QueueOfferTask(messageQueue, buildTextMessage(body, packetID)));
        hasNewMessage = true;
    }

    /**
     * Builds a received, text-only XMPPMessage for this contact; the packet id is set only when
     * non-empty, otherwise the Message keeps the id it was created with.
     */
    @NonNull
    private XMPPMessage buildTextMessage(String body, String packetID) {
        XMPPMessage xmppMessage = new XMPPMessage(0);

        Message message = new Message();
        message.setBody(body);
        if (!TextUtils.isEmpty(packetID)) {
            message.setPacketID(packetID);
        }

        xmppMessage.setMessageContact(contact);
        xmppMessage.setGetMessage(message);
        xmppMessage.isSend = false;
        return xmppMessage;
    }

    /**
     * XMPPMessage生产者，把消息放入队列。
     */
    public class QueueOfferTask implements Runnable {
        private BlockingQueue queue;
        private XMPPMessage message = null;

        /**
         * The one-argument form queues an empty XMPPMessage, with no received or sent stanza,
         * which MessageConsumer treats as a refresh marker.
         */
        public QueueOfferTask(BlockingQueue queue) {
            this.queue = queue;
            message = new XMPPMessage(0);
        }

        public QueueOfferTask(BlockingQueue queue, XMPPMessage message) {
            this.queue = queue;
            this.message = message;
        }

        @Override
        public void run() {
            LogUtil.d("IMChatActivity", "XMPPMessageRunnable启动线程！");
            try {
                // offer on an unbounded LinkedBlockingQueue returns at once and does not block, so
                // each task finishes as soon as the item is queued.
                queue.offer(message);
            } catch (Exception e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            } finally {
                LogUtil.d("IMChatActivity", "XMPPMessageRunnable退出线程！");
            }
        }
    }

    /**
     * XMPPMessage消费者线程，从队列取出消息并显示到列表。
     */
    public class MessageConsumer implements Runnable {
        /**
         * Cleared by stop; the loop checks it only between messages, so a thread blocked in take
         * stays there until something arrives.
         */
        private volatile boolean running = true;
        /**
         * Handshake flag: the consumer spins on it, sleeping 1000 ms per check, until the
         * main-thread step it posted has run and set it true.
         */
        private volatile boolean ready = false;
        private BlockingQueue<XMPPMessage> queue;

        public MessageConsumer(BlockingQueue<XMPPMessage> queue) {
            this.queue = queue;
        }

        @Override
        public void run() {
            LogUtil.d("IMChatActivity", "启动Consumer线程！");
            try {
                while (running) {
                    LogUtil.d("IMChatActivity", "正从队列获取数据...");
                    // take()将使线程进入挂起状态,直至到取得数据.
                    final XMPPMessage message = queue.take();

                    // A refresh marker. It is handed to the subclass through runWhenReady, and the
                    // consumer waits until onFinished sets ready; if runWhenReady never calls
                    // back, the consumer keeps waiting and no later message is shown.
                    if (message.getGetMessage() == null && message.getSendMessage() == null) {
                        runWhenReady(new LoadCallback() {
                            @Override
                            public void onFinished() {
                                ready = true;
                            }
                        });

                        while (!ready) {
                            Thread.sleep(1000);
                        }

                        ready = false;
                        continue;
                    }

                    // Received rows are dropped when their stanza id is already in the list, and
                    // sent rows are dropped when their id already appears among the sent rows, so
                    // one message is never added twice.
                    if ((!message.isSend && message.getGetMessage() != null && !isPendingMessage(message.getGetMessage()))
                            || (message.isSend && message.getSendMessage() != null && !isSentAcknowledged(message.getSendMessage()))) {
                        // The list is a view object, so the row is added on the main thread. The
                        // time marker goes in first, so it appears above the message, and only
                        // received messages raise the unread count by 1.
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                ready = true;
                                insertTimeMarker();

                                if (chatListView != null) {
                                    chatListView.addMessage(message);
                                }

                                if (message.getGetMessage() != null) {
                                    onUnreadCount(1);
                                }
                            }
                        });

                        // Blocks the consumer until the posted runnable has run, which keeps rows
                        // in queue order; a skipped duplicate does not wait.
                        while (!ready) {
                            Thread.sleep(1000);
                        }
                    }

                    // 重置状态,等待下一次Wake up.

                    ready = false;
                    running = true;
                }
            } catch (InterruptedException ie) {
                ie.printStackTrace();
                // Restore the interrupted status
                Thread.currentThread().interrupt();
            } finally {
                LogUtil.d("IMChatActivity", "退出Consumer线程！");
            }
        }

        /**
         * Sets ready as well as running so that a consumer caught in one of the sleep loops leaves
         * it at the next check.
         */
        public void stop() {
            consumerThread.ready = true;
            consumerThread.running = false;
        }
    }

    /**
     * Reloads the list when the activity is alive, then checks connectivity on the main thread.
     * With a connection, the failure banner is hidden and the input row follows the service state;
     * without one, the banner shows, the input row hides and the order fragment closes.
     */
    protected void refreshNetwork() {
        if (isActivityAlive()) {
            if (chatListView != null) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (chatListView != null) {
                            chatListView.reload();
                        }
                    }
                });
            }
        }

        getHandler().post(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("IMChatActivity", "SuNetEvn.isHasNet() =" + NetworkMonitor.isNetworkAvailable());
                if (NetworkMonitor.isNetworkAvailable()) {
                    if (loadFailureLayout != null) {
                        loadFailureLayout.setVisibility(View.GONE);
                    }
                    updateInputVisibility();
                } else {
                    //断网
                    if (loadFailureLayout != null) {
                        loadFailureLayout.setVisibility(View.VISIBLE);
                    }

                    if (editLayout != null) {
                        editLayout.setVisibility(View.GONE);
                    }

                    if (orderFragment != null) {
                        orderFragment.close();
                    }
                }
            }
        });
    }

    /**
     * Returns true when a received row in the list already has this stanza's id.
     * message.getStanzaId() must not be null, because equals is called on it.
     */
    private boolean isPendingMessage(Message message) {
        if (chatListView != null) {
            List dataInfos = chatListView.getMessages();
            if (dataInfos != null && !dataInfos.isEmpty()) {
                // A copy: the XMPP thread checks here while the UI thread adds to the list.
                Iterator iterator = new ArrayList(dataInfos).iterator();

                while (iterator.hasNext()) {
                    Object obj = iterator.next();
                    if (obj instanceof XMPPMessage && !((XMPPMessage) obj).isSend && ((XMPPMessage) obj).getGetMessage() != null) {
                        String stanzaId = ((XMPPMessage) obj).getGetMessage().getStanzaId();
                        if (message.getStanzaId().equals(stanzaId)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Same check as isPendingMessage, but against sent rows, and it iterates the list directly
     * rather than a copy.
     */
    private boolean isSentAcknowledged(Message message) {
        if (chatListView != null) {
            List dataInfos = chatListView.getMessages();
            if (dataInfos != null && !dataInfos.isEmpty()) {
                Iterator iterator = dataInfos.iterator();

                while (iterator.hasNext()) {
                    Object obj = iterator.next();
                    if (obj instanceof XMPPMessage && ((XMPPMessage) obj).isSend && ((XMPPMessage) obj).getSendMessage() != null) {
                        String stanzaId = ((XMPPMessage) obj).getSendMessage().getStanzaId();
                        if (message.getStanzaId().equals(stanzaId)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Applies a transfer: the target contact is updated when XmppManager already knows its JID, or
     * created and stored otherwise. Its lastContactName becomes the current contact's name, and
     * the current contact's service is then ended.
     */
    protected void updateContact(String jid, String groupId, String lastMessage, String nickname) {
        if (XmppManager.getInstance().containsContact(jid)) {
            otherContact = XmppManager.getInstance().getContact(jid);

            otherContact.name = nickname;
            otherContact.groupid = groupId;
            otherContact.lastContactName = contact.name;
        } else {
            otherContact = new MessageContact(0);

            otherContact.name = nickname;
            otherContact.setJid(jid);
            otherContact.groupid = groupId;
            otherContact.lastContactName = contact.name;
            XmppManager.getInstance().putContact(otherContact);
        }

        contact.endKeFu();
    }

    /**
     * Reports the transfer to the server through the presenter with the current contact's JID, the
     * user's own JID, the new group and JID, the fixed code "3", the old group id and the new
     * nickname; the reply arrives at onPinTuanSent.
     */
    private void sendContactTransfer(String jid, String groupId, String lastMessage, String nickname) {
        orderSender.sendSaleBeforeMessage(contact.getJid(), XmppManager.getInstance().getJid(), groupId, jid, String.valueOf(3), lastMessage, nickname);
    }

    /**
     * 11 also seeds lastMessage in initMessageList.
     */
    @Override
    public int getPageType() {
        return 11;
    }

    /**
     * Teardown order: the change receiver goes first, then the executor is shut down and the
     * welcome text cleared. The current contact is then cleared, and its message list too, unless
     * a change broadcast arrived since onStop. Receivers, listeners and presenters are released
     * next, and EventBus is unregistered last.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterChangeReceiver();

        if (executorService != null) {
            executorService.shutdown();
        }

        if (contact != null && !AppUtils.isEmptyOrNull(contact.welcomeString)) {
            contact.welcomeString = null;
        }

        MessageContact oldContact = XmppManager.getInstance().getCurrentContact();
        XmppManager.getInstance().setCurrentContact((MessageContact) null);
        if (oldContact != null && !messageChanged) {
            oldContact.clearMessageList(false);
        }

        unregisterConnectReceiver();
        NetworkMonitor.getInstance().removeListener(networkCallback);
        if (historyLoader != null) {
            historyLoader.release();
        }
        if (loginHelper != null) {
            loginHelper.release();
        }
        if (orderSender != null) {
            orderSender.release();
        }
        releaseResources();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs once per instance. It stops the consumer, drops anything still queued and cancels the
     * shared thread pool's tasks through ThreadPoolManager.
     */
    public void releaseResources() {
        if (!isReleased) {
            isReleased = true;
            if (consumerThread != null) {
                consumerThread.stop();
            }

            if (messageQueue != null) {
                messageQueue.clear();
            }

            ThreadPoolManager.getInstance().cancelAll();
        }
    }

    /**
     * onPause stored this contact as current; reading it back and clearing it here lets the page
     * reload unread messages only when the stored contact is still this screen's one.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        MessageContact oldContact = XmppManager.getInstance().getCurrentContact();
        XmppManager.getInstance().setCurrentContact((MessageContact) null);

        if (oldContact != null && oldContact == contact) {
            loadUnreadMessages();
        }
    }

    /**
     * Storing the contact marks this chat as current while the page is paused.
     */
    @Override
    protected void onPause() {
        XmppManager.getInstance().setCurrentContact(contact);

        isForeground = false;
        super.onPause();
    }

    boolean hasUnreadMessages;

    /**
     * Adds unread rows only while the page is not foreground, and counts those with a received
     * stanza. For example, three unread entries, one of them a sent echo, give onUnreadCount(2).
     * The contact's list is then cleared whenever its unread number is above zero.
     */
    void loadUnreadMessages() {
        if (contact.unReadMessageList != null && contact.unReadMessageList.size() > 0) {
            hasUnreadMessages = true;

            if (!isForeground && chatListView != null) {
                chatListView.addUnreadMessages(contact.unReadMessageList);

                int count = 0;
                for (int i = 0; i < contact.unReadMessageList.size(); i++) {
                    if (contact.unReadMessageList.get(i).getGetMessage() != null) {
                        count++;
                    }
                }

                onUnreadCount(count);
            }
        }

        if (contact.getUnReadNum() > 0) {
            contact.clearMessageList(false);
        }
    }

    /**
     * Forwards the page's on-top state to applyOnTop, unless skipInit is set.
     */
    @Override
    public void setPvEnabled(boolean onTop) {
        super.setPvEnabled(onTop);
        if (!skipInit) {
            applyOnTop(onTop);
        }
    }

    /**
     * Cancels this chat's notification and gives the contact the state together with
     * incomingListener. The contact receiver is registered only while on top, so link, online and
     * connectivity broadcasts reach this page only then.
     */
    protected void applyOnTop(boolean onTop) {
        NotificationHelper.cancelChatNotification(contact);
        contact.setOnTop(onTop, incomingListener);

        if (onTop) {
            registerContactReceiver();
        } else {
            unregisterContactReceiver();
        }

        if (chatListView != null) {
            chatListView.setOnTop(onTop);
        }
    }

    /**
     * Reads an optional serialized OrderInfo and whether the chat was opened through a transfer;
     * fromConnection defaults to false.
     */
    protected void readIntentExtras() {
        Intent intent = getIntent();
        orderInfo = (NewOrderResp.OrderInfo) intent.getSerializableExtra("orderInfo");

        fromConnection = intent.getBooleanExtra("isFromThroughConnection", false);
    }

    protected NewOrderResp.OrderInfo orderInfo;
    protected boolean fromConnection;

    /**
     * When the superclass throws ChangeToOtherActivityException, it returns before anything is
     * registered or created, so none of the later setup exists for that instance.
     */
    @Override
    protected void onCreate(Bundle param) throws ChangeToOtherActivityException {
        try {
            super.onCreate(param);
        } catch (ChangeToOtherActivityException e) {
            return;
        }

        EventBus.getDefault().register(this);
        setContentView(R.layout.im_chat_activity);
        configLoaded = false;
        readIntentExtras();

        historyLoader = new ServerRequestPresenter(this);
        orderSender = new ChatPresenter(this);
        // The consumer must exist before initChat, because messages that arrive during login are
        // queued and drained by it.
        consumerThread = new MessageConsumer(messageQueue);
        ThreadPoolManager.getInstance().execute(consumerThread);

        if (!skipInit) {
            initChat();
        }
    }

    /**
     * Order matters: the emoji data and config load first, then initView binds the pager and
     * indicator that buildEmojiPages fills, then the title and chat start. The network listener is
     * added last, after the views it refreshes exist.
     */
    protected void initChat() {
        if (contact == null) {
            finish();
            return;
        }

        // Loads the built-in emoji pages from assets only when none are loaded yet, holding the
        // EmojiManager class lock that the page-building code also uses.
        if (ListUtils.isNullOrEmpty(EmojiManager.getInstance().pages)) {
            synchronized (EmojiManager.class) {
                EmojiManager.getInstance().loadEmojiFromAssets(getApplication());
            }
        }

        if (ListUtils.isNullOrEmpty(emojiGroups)) {
            emojiGroups = EmojiManager.getInstance().pages;
        }

        loadEmojiConfig();
        initView();
        buildEmojiPages();
        initTitleView();
        isForeground = true;
        startChat();
        NetworkMonitor.getInstance().addListener(networkCallback);
    }

    /**
     * Loads remote emojis once per activity, only after XMPP info exists. The completion rebuilds
     * the pages on the main thread, under the class lock, from the refreshed pages. The dynamic
     * config is saved right away, without waiting for the load.
     */
    private void loadEmojiConfig() {
        if (XmppManager.getXmppInfo() != null && !configLoaded) {
            EmojiManager.getInstance().loadEmojis(this, new EmojiManager.OnEmojiLoadedListener() {
                @Override
                public void onLoaded() {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (EmojiManager.class) {
                                emojiGroups = EmojiManager.getInstance().pages;
                            }

                            buildEmojiPages();
                        }
                    });
                }
            });
            saveDynamicConfig();

            configLoaded = true;
        }
    }

    /**
     * Copies four service texts and timings from the XMPP dynamic config into the "_im" preference
     * file, only when both the info and its config are present.
     */
    private void saveDynamicConfig() {
        if (XmppManager.getXmppInfo() != null &&
                XmppManager.getXmppInfo().getDynamicConfigInfo() != null) {
            XmppInfo.DynamicConfigInfoBean info = XmppManager.getXmppInfo().getDynamicConfigInfo();
            PrefStore.putStringToFile("_im", ImPrefKeys.csOnlineTimeKey, info.getService_online_time());
            PrefStore.putStringToFile("_im", ImPrefKeys.offlineReminderKey, info.getSeller_offline_tip());
            PrefStore.putStringToFile("_im", ImPrefKeys.serverOnlineReminderKey, info.getService_online_tip());
            PrefStore.putStringToFile("_im", ImPrefKeys.longNoResponseTimeKey, info.getSeller_unresponsive_time());
        }
    }

    /**
     * Shows the message, or a fixed fallback when it is empty, then picks the view: code 40 gives
     * the network error and any other code the server error.
     */
    protected void showLoginError(int code, String msg) {
        loadingView.showError(TextUtils.isEmpty(msg) ? "未知错误" : msg);
        if (code == 40) {
            loadingView.showNetworkError();
        } else {
            loadingView.showServerError();
        }
    }

    /**
     * Each missing precondition starts its own path back here. Without a login, the login page
     * opens with request 0xa2. Without a connection, requestLogin runs. With an empty JID, the
     * subclass's onContactMissing runs. Only when all three hold are the list and contact info set
     * up.
     */
    protected void startChat() {
        if (!Tao800Application.isLoggedIn()) {
            AppRouter.openLoginForResult(this, 0xa2);
            return;
        }

        boolean connected = XmppManager.getInstance().isConnected();
        if (!connected) {
            requestLogin();
            return;
        }

        if (TextUtils.isEmpty(contact.getJid())) {
            onContactMissing(null);
            return;
        }

        // Registers the contact with XmppManager the first time and updates the stored copy after
        // that, so both sides share one JID entry.
        if (!XmppManager.getInstance().containsContact(contact.getJid())) {
            XmppManager.getInstance().putContact(contact);
        } else {
            XmppManager.getInstance().updateContactInfo(contact.getJid(), contact);
        }

        initMessageList();
        refreshContactInfo();
        if (chatListView != null) {
            chatListView.setOnTop(isOnTop);
        }

        // Login is complete at this point, so the connect receiver is no longer needed.
        unregisterConnectReceiver();
    }

    /**
     * Swaps the loading area for the chat and focuses the input; the fields it uses exist only
     * after initView.
     */
    protected void showChatInput() {
        loadingView.hideLoading();
        loadingLayout.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        inputEdit.requestFocus();
    }

    /**
     * Without a network connection, only the network error is shown. With a missing JID or token,
     * the seller info is loaded first and reaches showXmppInfo or showEmpty. Otherwise the emoji
     * config loads and the XMPP login starts at once.
     */
    private void requestLogin() {
        if (NetworkMonitor.isNetworkAvailable()) {
            loadingView.showLoadingWithName("获取登陆信息...", getHandler());

            if (StringUtils.isEmpty(XmppManager.getInstance().getJid()) || StringUtils.isEmpty(XmppManager.getInstance().getToken())) {
                loginHelper.loadSellerInfo(true);
            } else {
                loadEmojiConfig();
                startXmppLogin();
            }
        } else {
            loadingView.showNetworkError();
        }
    }

    /**
     * The receiver is registered before the thread starts, so a success or failure broadcast sent
     * quickly is not missed. connectAndLogin runs on its own thread, off the main thread.
     */
    private void startXmppLogin() {
        registerConnectReceiver();
        Logger.log("开始登陆xmpp");

        Thread login = new Thread(new Runnable() {
            @Override
            public void run() {
                XmppManager.getInstance().connectAndLogin();
            }
        });
        login.start();
    }

    /**
     * The receiver and filter are created once and reused; they listen for link-ok and login-error
     * broadcasts.
     */
    private void registerConnectReceiver() {
        if (connectionReceiver == null) {
            connectionReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Unregisters on the first broadcast, so a single login attempt is answered
                    // once. Success calls startChat again, which now finds a connection.
                    unregisterConnectReceiver();
                    //xmpp连接成功
                    if (XmppManager.changeLinkOkAction.equals(intent.getAction())) {
                        if (isActivityAlive()) {
                            Logger.log("登陆IM成功");
                            startChat();
                        }
                    } else if (XmppManager.changeLoginErrAction.equals(intent.getAction())) {
                        if (isActivityAlive()) {
                            showLoginError(-1, "登陆IM失败");
                        }
                    }
                }
            };

            connectionFilter = new IntentFilter();
            connectionFilter.addAction(XmppManager.changeLinkOkAction);
            connectionFilter.addAction(XmppManager.changeLoginErrAction);
        }

        registerReceiver(connectionReceiver, connectionFilter);
    }

    /**
     * Nulling the field lets the next registerConnectReceiver build a new receiver and filter.
     */
    private void unregisterConnectReceiver() {
        if (connectionReceiver != null) {
            unregisterReceiver(connectionReceiver);
            connectionReceiver = null;
        }
    }

    /**
     * Starts listening for change broadcasts so that onDestroy knows whether to keep the contact's
     * message list, and hides the soft keyboard when the screen has turned off.
     */
    @Override
    protected void onStop() {
        messageChanged = false;
        registerChangeReceiver();
        PowerManager pm = (PowerManager) getSystemService(
                Context.POWER_SERVICE);
        boolean isScreenOn = pm.isScreenOn();

        if (!isScreenOn) {
            InputMethodManager im = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (getCurrentFocus() != null &&
                    getCurrentFocus().getWindowToken() != null) {

                im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        super.onStop();
    }

    /**
     * releaseResources here stops the consumer as soon as the page finishes, without waiting for
     * onDestroy.
     */
    @Override
    public void finish() {
        super.finish();
        releaseResources();
    }

    @Override
    public void finishPage() {
        super.finishPage();
        releaseResources();
    }


    /**
     * With the isServer extra, messageChanged becomes true only when it matches the contact's
     * servicer flag, and a null contact leaves it unchanged; a broadcast without the extra always
     * sets it true.
     */
    private void registerChangeReceiver() {
        if (changeReceiver == null) {
            changeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    boolean isServer;
                    if ("tuan800.im.back.changeMessage".equals(intent.getAction())) {
                        if (intent.hasExtra("isServer")) {
                            isServer = intent.getBooleanExtra("isServer", false);
                            if (contact != null) {
                                messageChanged = (isServer == contact.isServicer());
                            }
                        } else {
                            messageChanged = true;
                        }
                    }
                }
            };

            changeFilter = new IntentFilter();
            changeFilter.addAction("tuan800.im.back.changeMessage");
        }

        registerReceiver(changeReceiver, changeFilter);
    }

    /**
     * Called only from onDestroy, so the receiver registered in onStop stays active through later
     * restarts.
     */
    private void unregisterChangeReceiver() {
        if (changeReceiver != null) {
            unregisterReceiver(changeReceiver);
            changeReceiver = null;
            changeFilter = null;
        }
    }

    /**
     * A press inside the main layout closes the attachment panel and resets its button icon; the
     * event is always passed on.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isTouchInside(mainLayout, ev) && sendImageLayout != null && sendImageLayout.isShown()) {
                sendImageLayout.setVisibility(View.GONE);
                sendImageButton.setImageResource(R.drawable.img_message_xmpp_send_default);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Uses strict bounds. For a view at (0, 200) that is 1080 by 1500, a press at (540, 300)
     * counts as inside, while one at (540, 200), on the top edge, does not.
     */
    private boolean isTouchInside(View materialView, MotionEvent event) {
        boolean materialTouched = false;
        if (materialView != null) {
            int[] location = {0, 0};
            materialView.getLocationInWindow(location);
            int left = location[0];

            int top = location[1];
            int bottom = top + materialView.getHeight();
            int right = left + materialView.getWidth();
            if ((event.getX() > left) && (event.getX() < right)
                    && (event.getY() > top) && (event.getY() < bottom)) {
                materialTouched = true;
            }
        }
        return materialTouched;
    }

    /**
     * These views must be bound first, because later steps in initView attach listeners to them.
     */
    public void bindSendImageViews() {
        serverErrorView = (ImageView) findViewById(R.id.iv_server_error);
        serverErrorView.setOnClickListener(this);
        sendImageLayout = (LinearLayout) findViewById(R.id.send_image_lin);
        sendImageButton = (ImageView) findViewById(R.id.send_image_button);

    }

    /**
     * Binds every view and listener of the chat page. It must run before buildEmojiPages, which
     * needs the pager and indicator, and before startChat, whose list and input setup use
     * inputEdit.
     */
    public void initView() {
        bindSendImageViews();
        loadingLayout = (LinearLayout) findViewById(R.id.main_loading);
        loadingView = new LoadingPanel(this);
        loadingLayout.addView(loadingView.getRootView());
        mainLayout = (RelativeLayout) findViewById(R.id.rlmainview);
        bottomLayout = (FrameLayout) findViewById(R.id.bottom_lin);
        sendButton = (TextView) findViewById(R.id.send_button);
        inputEdit = (EditText) findViewById(R.id.edit_t);
        locationButton = (ImageButton) findViewById(R.id.im_send_image_loc);
        myOrderButton = (ImageButton) findViewById(R.id.image_my_order);
        myOrderLayout = (RelativeLayout) findViewById(R.id.rl_my_order);
        editLayout = (LinearLayout) findViewById(R.id.edit_lin);
        serviceTabView = findViewById(R.id.item_tab_service);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        cancelImageView = (ImageView) findViewById(R.id.img_stats_cancel);
        loadFailureLayout = (RelativeLayout) findViewById(R.id.load_part_failure);
        emojiViewPager = (WrapContentHeightViewPager) findViewById(R.id.emoji_viewpager);
        emojiIndicator = (CirclePageIndicator) findViewById(R.id.emoji_viewpager_indicator);

        // Starts on the first emoji page and keeps emojiPageIndex in step with the indicator;
        // onItemClick uses that index to pick the adapter.
        emojiViewPager.setCurrentItem(0);
        emojiPageIndex = 0;
        emojiIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                emojiPageIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Must run before the listener calls below, because cameraButton and evaluationButton are
        // bound only inside it.
        locationCameraBind();

        reSendLayout = (LinearLayout) findViewById(R.id.re_send_lin);
        reSendCancelButton = (Button) findViewById(R.id.im_re_send_cal);
        reSendButton = (Button) findViewById(R.id.im_re_send);

        sellerRateLayout = (LinearLayout) findViewById(R.id.ll_seller_rate);
        sellerOnlineLabel = (TextView) findViewById(R.id.tv_seller_online);
        sellerOnlineValue = (TextView) findViewById(R.id.tv_seller_online_value);
        sellerReplyLabel = (TextView) findViewById(R.id.tv_seller_reply);
        sellerReplyValue = (TextView) findViewById(R.id.tv_seller_reply_value);
        sellerGoodLabel = (TextView) findViewById(R.id.tv_seller_good);
        sellerGoodValue = (TextView) findViewById(R.id.tv_seller_good_value);
        sellerRespondLabel = (TextView) findViewById(R.id.tv_seller_respond);
        sellerRespondValue = (TextView) findViewById(R.id.tv_seller_respond_value);
        noChatTipLayout = (LinearLayout) findViewById(R.id.ly_no_chat_tip);
        noChatTipView = (TextView) findViewById(R.id.tv_no_chat_tip);

        evaluationButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        sendImageLayout.setOnClickListener(this);
        sendImageButton.setOnClickListener(this);
        locationButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        myOrderButton.setOnClickListener(this);
        editLayout.setOnClickListener(this);
        cancelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFailureLayout.setVisibility(View.GONE);
                updateInputVisibility();
            }
        });
        reSendButton.setOnClickListener(this);
        reSendCancelButton.setOnClickListener(this);

        inputEdit.setOnClickListener(this);
        mainLayout.setOnClickListener(this);
        inputEdit.addTextChangedListener(new TextWatcher() {
            private CharSequence previousText;
            private int selectionStart;
            private int selectionEnd;
            private long lastInputTime = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s;
            }

            // Sends the writing status at most once every 10000 ms. lastInputTime starts at 0, so
            // the first change sends; changes at 4 s and 9 s send nothing, and one at 10 s sends
            // again.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (System.currentTimeMillis() - lastInputTime >= 10000) {
                    sendWritingStatus();
                    lastInputTime = System.currentTimeMillis();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (AppUtils.isEmptyOrNull(inputEdit.getText().toString())) {
                }

                // Above 999 characters, one entry is removed at the cursor. If the 5 characters
                // that start 10 before the cursor read "[emo:", the 10 characters before the
                // cursor are deleted as one emoji code; otherwise a single character is.
                selectionStart = inputEdit.getSelectionStart();
                selectionEnd = inputEdit.getSelectionEnd();
                if (previousText.length() >= 999) {
                    Toast.makeText(IMChatActivity.this,
                            "小八提醒，最多输入1000字哦~", Toast.LENGTH_SHORT).show();
                    String sub = selectionEnd >= 10 ? s.subSequence(selectionEnd - 10, selectionEnd - 5).toString() : "";
                    if (sub.equals("[emo:")) {
                        s.delete(selectionStart - 10, selectionEnd);
                    } else {
                        s.delete(selectionStart - 1, selectionEnd);
                    }
                    // Setting the text moves the cursor, so the saved start position is restored
                    // afterwards.
                    int tempSelection = selectionStart;
                    inputEdit.setText(s);
                    inputEdit.setSelection(tempSelection);
                }
            }
        });
    }

    /**
     * Binds the camera and evaluation buttons, which initView gives listeners right after this
     * call.
     */
    private void locationCameraBind() {
        cameraButton = (ImageButton) findViewById(R.id.im_send_image_cam);
        evaluationButton = (ImageButton) findViewById(R.id.im_evaluation);
    }

    /**
     * The input row hides, and the order fragment closes, only when the contact is a service agent
     * whose service has ended; otherwise it shows.
     */
    private void updateInputVisibility() {
        if (contact != null) {
            if (editLayout != null) {
                if (contact.isServicer() && contact.isKeFuEnd()) {
                    editLayout.setVisibility(View.GONE);
                    if (orderFragment != null) {
                        orderFragment.close();
                    }
                } else {
                    editLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private ArrayList<View> emojiPages;
    private List<EmojiGridAdapter> emojiAdapters;
    /**
     * Emoji pages, one list of items per pager page, copied from EmojiManager; it is replaced in
     * loadEmojiConfig's callback while holding the class lock.
     */
    private List<List<ItemInfo>> emojiGroups;
    private WrapContentHeightViewPager emojiViewPager;
    private EmojiPagerAdapter emojiPagerAdapter;
    private CirclePageIndicator emojiIndicator;

    /**
     * Builds one 7-column grid per emoji group and keeps the adapters in page order, so
     * emojiAdapters.get(emojiPageIndex) matches the visible page. Every grid sends item clicks to
     * onItemClick. The pager is wired only when both pager and indicator are bound.
     */
    private void buildEmojiPages() {
        if (emojiGroups == null || emojiGroups.isEmpty()) {
            return;
        }

        synchronized (EmojiManager.class) {
            emojiPages = new ArrayList<View>();
            emojiAdapters = new ArrayList<EmojiGridAdapter>();

            for (int i = 0; i < emojiGroups.size(); i++) {
                GridViewInScrollView emojiPageView = new GridViewInScrollView(this);
                EmojiGridAdapter adapter = new EmojiGridAdapter(this, emojiGroups.get(i));
                emojiPageView.setAdapter(adapter);
                emojiAdapters.add(adapter);
                emojiPageView.setOnItemClickListener(this);
                emojiPageView.setNumColumns(7);
                emojiPageView.setBackgroundColor(Color.TRANSPARENT);
                emojiPageView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                emojiPageView.setCacheColorHint(0);
                emojiPageView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                emojiPageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT));
                emojiPageView.setGravity(Gravity.CENTER);
                emojiPages.add(emojiPageView);
            }

            emojiPagerAdapter = new EmojiPagerAdapter(emojiPages);

            if (emojiViewPager != null && emojiIndicator != null) {
                emojiViewPager.setAdapter(emojiPagerAdapter);
                emojiIndicator.setViewPager(emojiViewPager);
                emojiIndicator.setNeedCircle(true);
            }
        }
    }

    /**
     * Adds square brackets where they are missing and turns underscores into colons, so "emo_5"
     * becomes "[emo:5]" and "[emo:5]" stays the same.
     */
    private String wrapEmojiCode(String bodyCode) {
        StringBuilder builder = new StringBuilder();
        if (!bodyCode.startsWith("[")) {
            builder.append("[");
        }
        //将"_"替换为":"
        if (bodyCode.contains("_")) {
            builder.append(bodyCode.replace("_", ":"));
        } else {
            builder.append(bodyCode);
        }
        if (!bodyCode.endsWith("]")) {
            builder.append("]");
        }

        return builder.toString();
    }

    private int emojiPageIndex = 0;

    /**
     * The delete item removes text at the cursor. When the cursor is at the end and the last
     * character is "]", everything from the last "[" onward goes, so "ab[x:1]" becomes "ab";
     * otherwise one character goes. Then an item with a title is appended as an emoji span.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ItemInfo emojiData = (ItemInfo) emojiAdapters.get(emojiPageIndex).getItem(position);

        if (emojiData.getCode() == R.drawable.emoji_del) {
            int selectionIndex = inputEdit.getSelectionStart();
            String text = inputEdit.getText().toString();

            if (selectionIndex > 0) {
                String text2 = text.substring(selectionIndex - 1);
                if ("]".equals(text2)) {
                    int bracketIndex = text.lastIndexOf("[");
                    if (bracketIndex >= 0) {
                        inputEdit.getText().delete(bracketIndex, selectionIndex);
                        return;
                    }
                }
                inputEdit.getText().delete(selectionIndex - 1, selectionIndex);
            }
        }

        // The span is built from the item's URL wrapped as a bracketed code; an item with an empty
        // title adds nothing.
        if (!TextUtils.isEmpty(emojiData.getTitle())) {
            SpannableString span = EmojiManager.getInstance().buildEmojiSpan(this, emojiData, wrapEmojiCode(emojiData.getUrl()));
            inputEdit.append(span);
        }
    }

    /**
     * Dispatches by view id. Sending, attachments, resend, evaluation and orders also set the list
     * to always scroll, so new rows stay in view.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.send_button) {    //发送按钮
            ((ImListViewLayer) chatListView.getListLayer()).getListView().setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            String content = inputEdit.getEditableText().toString().trim();

            // A blank message after trimming is ignored. A non-blank one counts toward sendCount
            // and goes through sendTextMessage; a "send" record is then built and confirmed
            // through EmojiParser.MessageBuilder.
            if (!StringUtils.isEmpty(content)) {
                sendCount++;

                if (!ChannelHelper.initRequired) {
                    Date date = new Date();
                    content += date.toGMTString();
                } else {
                    inputEdit.setText("");
                }

                sendTextMessage(content);
                new EmojiParser.MessageBuilder().setText("send").setType(3).onConfirm();
            }
        } else if (id == R.id.rlmainview || id == R.id.container) {
            resetSoftInputMode();


            //底部键盘图片点击事件
        } else if (id == R.id.send_image_button) {
            ((ImListViewLayer) chatListView.getListLayer()).getListView().setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            // When the soft keyboard is in the visible state, the panel toggle waits 700 ms so the
            // keyboard can hide first; otherwise the panel closes at once or opens 200 ms after
            // the keyboard is hidden.
            WindowManager.LayoutParams params = getWindow().getAttributes();
            if (params.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;

                sendImageButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (sendImageLayout.isShown()) {
                            sendImageLayout.setVisibility(View.GONE);
                            sendImageButton.setImageResource(R.drawable.img_message_xmpp_send_default);
                        } else {
                            //先隐藏输入法，然后在切换界面。
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(IMChatActivity.this.getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            sendImageLayout.setVisibility(View.VISIBLE);
                            sendImageButton.setImageResource(R.drawable.im_send_button);
                        }
                    }
                }, 700);


            } else {
                if (sendImageLayout.isShown()) {
                    sendImageLayout.setVisibility(View.GONE);
                    sendImageButton.setImageResource(R.drawable.img_message_xmpp_send_default);
                    new EmojiParser.MessageBuilder().setText("funcclose").setType(2).onConfirm();
                } else {
                    //先隐藏输入法，然后在切换界面。
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    chatListView.getContentView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendImageLayout.setVisibility(View.VISIBLE);
                        }
                    }, 200);

                    sendImageButton.setImageResource(R.drawable.im_send_button);
                    new EmojiParser.MessageBuilder().setText("funcopen").setType(1).onConfirm();
                }
            }

            //底部相册图片点击事件
        } else if (id == R.id.im_send_image_loc) {
            // Without storage permission, only the permission page opens, and the gallery is not
            // started, so the user has to tap again after granting.
            PermissionChecker permissionChecker = new PermissionChecker(this);
            if (permissionChecker.isPermissionDenied("android.permission.WRITE_EXTERNAL_STORAGE")) {
                PermissionsActivity.startWithPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
            } else {
                openGallery();
                new EmojiParser.MessageBuilder().setText("photo").setType(3).onConfirm();
            }

            //底部照相机图片点击事件
        } else if (id == R.id.im_send_image_cam) {

            // The camera needs its own permission, and a full storage card stops the capture; any
            // exception from openCamera shows a toast instead of crashing.
            PermissionChecker permissionChecker = new PermissionChecker(this);
            if (permissionChecker.isPermissionDenied("android.permission.CAMERA")) {
                PermissionsActivity.startWithPermission(this, "android.permission.CAMERA");
            } else {
                sendImageLayout.setVisibility(View.GONE);
                ((ImListViewLayer) chatListView.getListLayer()).getListView().setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                if (ImageFileUtils.isExternalStorageFull()) {
                    AppUtils.showToast(this, "储存卡已满");
                } else {
                    try {
                        openCamera();
                        pendingActionCode = 4;

                        new EmojiParser.MessageBuilder().setText("camera").setType(4).onConfirm();
                    } catch (Exception e) {
                        AppUtils.showToast(this, "没有此功能");
                    }
                }
            }

        } else if (id == R.id.im_re_send_cal) {
            if (reSendLayout.isShown()) {
                reSendLayout.setVisibility(View.GONE);
            }
            resendMessage = null;
        } else if (id == R.id.im_re_send) {
            if (reSendLayout.isShown()) {
                reSendLayout.setVisibility(View.GONE);
            }
            // Resends through the single-thread executor so resends run one after another, then
            // reloads the list to show the new state.
            contact.ReSendMessage(resendMessage, getExecutor());
            resendMessage = null;
            chatListView.reload();
        } else if (id == R.id.edit_t) {
            ((ImListViewLayer) chatListView.getListLayer()).getListView().setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            if (sendImageLayout.isShown()) {
                sendImageLayout.setVisibility(View.GONE);
                sendImageButton.setImageResource(R.drawable.img_message_xmpp_send_default);
            }

            chatListView.getContentView().postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 600);

        } else if (id == R.id.im_evaluation) {
            sendImageLayout.setVisibility(View.GONE);
            ((ImListViewLayer) chatListView.getListLayer()).getListView().setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            //隐藏输入法键盘
            resetSoftInputMode();
            sendImageButton.setImageResource(R.drawable.img_message_xmpp_send_default);
            openEvaluation();

            new EmojiParser.MessageBuilder().setText("funcjudge").setType(5).onConfirm();
        } else if (id == R.id.image_my_order) {

            new EmojiParser.MessageBuilder().setText("funcorder").setType(6).onConfirm();
            pendingActionCode = 6;

            // The fragment is created once and reused for later taps; onEventBus dismisses it
            // after an order is picked.
            if (orderFragment == null) {
                orderFragment = IMOrderFragment.newInstance();
            }

            orderFragment.show(getSupportFragmentManager(), "IMOrderFragment");
        } else if (id == R.id.iv_server_error) {
            if (errorRetryListener != null) {
                errorRetryListener.onRetry();
            }
        }
    }

    /**
     * Opens a content picker for images with request code 2, handled in onActivityResult. When no
     * app can handle it, a toast is shown.
     */
    private void openGallery() {
        sendImageLayout.setVisibility(View.GONE);
        ((ImListViewLayer) chatListView.getListLayer()).getListView().setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

        try {
            Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
            getAlbum.setType("image/*");
            startActivityForResult(getAlbum, 2);
            pendingActionCode = 4;
        } catch (ActivityNotFoundException e) {
            AppUtils.showToast(this, "手机里面没有图片");
        }
    }

    /**
     * Does nothing when no camera app exists or the temp file can't be created. Otherwise each
     * matching camera app gets write access to the FileProvider URI, and the photo is written to
     * tempImageFile through EXTRA_OUTPUT with request code 1.
     */
    private void openCamera() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (openCameraIntent.resolveActivity(getPackageManager()) != null) {
            tempImageFile = null;
            try {
                tempImageFile = createTempImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (tempImageFile != null) {
                Uri photoURI = FileProvider.getUriForFile(this, "com.fenlezo.qiaoxuan.im.fileprovider", tempImageFile);
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(openCameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    grantUriPermission(resolveInfo.activityInfo.packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }

                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(openCameraIntent, 1);
            }
        }
    }

    /**
     * 创建用于存储拍照图片的临时文件
     *
     * @return 图片文件
     * @throws IOException
     */
    private File createTempImageFile() throws IOException {
        File storageDir = new File(StorageUtils.getImageDir());
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        // A fixed name, so every capture, and every gallery pick in handleImagePick, reuses and
        // overwrites the same file.
        File image = new File(storageDir, "temp.img");

        if (!image.exists()) {
            image.createNewFile();
        }

        return image;
    }

    /**
     * Adds a local notice row and, while a service agent is still serving, sends a "comment"
     * message to tell them; the contact is then marked as evaluated either way.
     */
    protected void sendCommentNotice() {
        //添加的评价的类型，此类型只做显示，不真实发送
        XMPPMessage gg = new XMPPMessage(0);
        gg.messageType = 6;
        gg.setTime(System.currentTimeMillis());

        if (chatListView != null) {
            chatListView.addMessage(gg);
        }

        boolean kefuing = contact.isServicer() && !contact.isKeFuEnd();
        if (kefuing) {
            XMPPMessage pingjia = new XMPPMessage(0);
            Message deviceInfoMessage = DeviceInfoMessage.create();
            deviceInfoMessage.setSubject("comment");
            deviceInfoMessage.setBody("用户已经对您的服务进行了评价！");
            pingjia.setSendMessage(deviceInfoMessage, 17);
            contact.sendMessage(pingjia, false);
        }
        contact.setEvaluated(true);
    }

    /**
     * Changes the window's soft-input state only when it is the visible state; any other state is
     * left alone.
     */
    private void resetSoftInputMode() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (params.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
        }
    }

    /**
     * deleteOnExit only registers the file for removal when the VM exits, so the file stays usable
     * for the rest of the flow.
     */
    protected void deleteTempFile(File temp) {
        if (temp != null) {
            temp.deleteOnExit();
        }
    }

    /**
     * Reopens the page with the attachment panel closed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        sendImageLayout.setVisibility(View.GONE);
        sendImageButton.setImageResource(R.drawable.img_message_xmpp_send_default);

    }

    /**
     * Exceptions from the lookup are printed and dropped, so a failed lookup never stops startChat
     * or the link-ok handler.
     */
    protected void refreshContactInfo() {
        try {
            XmppManager.getInstance().loadContactInfo(contact.getJid());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 0xa2 is the login return: the page finishes when the user is still not logged in, and
     * restarts the chat otherwise. 4 with OK means a rating was made, and 1012 with OK carries
     * order JSON. Any other code closes the panel and, unless cancelled, handles 1 as a photo and
     * 2 as a gallery pick.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0xa2) {
            if (!Tao800Application.isLoggedIn()) {
                finish();
            } else {
                startChat();
            }
        } else if (requestCode == 4 && resultCode == Activity.RESULT_OK) {    //评价
            onServiceRated();
        } else if (requestCode == 1012 && resultCode == Activity.RESULT_OK) {
            String orderInfo = data != null ? data.getStringExtra("data") : null;

            Logger.log("orderInfo: " + orderInfo);
            if (!StringUtils.isEmpty(orderInfo)) {
                parseOrderJson(orderInfo);
            }
        } else {
            sendImageLayout.setVisibility(View.GONE);
            sendImageButton.setImageResource(R.drawable.img_message_xmpp_send_default);
            // Result code 0 is a cancel, so nothing is sent; for any other result the temp file is
            // registered for deletion at exit and the image is processed.
            if (resultCode != 0) {
                deleteTempFile(tempImageFile);

                if (requestCode == 1) {
                    // 拍照返回
                    try {
                        sendCapturedImage();
                    } catch (Exception e) {
                        AppUtils.showToast(this, "图片获取失败!");
                    }
                } else if (requestCode == 2) {
                    // 相册返回
                    try {
                        handleImagePick(data);
                    } catch (Exception ex) {
                        AppUtils.showToast(this, "图片获取失败!");
                    }
                }
            }
        }
    }

    /**
     * Hides the keyboard before adding the rating notice.
     */
    protected void onServiceRated() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (params.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
        }
        sendCommentNotice();
    }

    /**
     * Copies the picked image into the shared temp.img and previews a sampled bitmap of it;
     * confirming sends tempImageFile. A null intent does nothing, and a failed copy only logs.
     */
    private void handleImagePick(Intent data) throws FileNotFoundException {
        if (data != null) {
            Uri imageUri = data.getData();
            InputStream is = getContentResolver().openInputStream(imageUri);
            final ImageSendPreviewDialog imageView = new ImageSendPreviewDialog(this, new VarargHandler() {
                @Override
                public boolean handle(Object[] objects) {
                    sendImageFile(tempImageFile, false);
                    return false;
                }
            });

            File pickedFile = new File(StorageUtils.getImageDir(), "temp.img");
            tempImageFile = ImageFileUtils.saveStream(is, pickedFile);
            if (tempImageFile == null) {
                Logger.log("失败image");
            } else {
                imageView.setImage(ImageFileUtils.decodeSampledBitmap(tempImageFile.getAbsolutePath(),
                        530, 350, 500));
                imageView.show();
                DialogUtil.showSafely(imageView, this);
            }
        }
    }

    /**
     * Decodes the captured photo, rotates it by the angle read from the file, saves the rotated
     * bitmap to a new file and previews it; confirming sends that rotated file.
     */
    private void sendCapturedImage() throws IOException {
        Bitmap pic = ImageFileUtils.decodeSampledBitmap(tempImageFile.getAbsolutePath(),
                530, 350, 500);
        final int degrees = ImageRotateUtil.readRotation(tempImageFile.getAbsolutePath());
        Bitmap newPic = ImageRotateUtil.rotateBitmap(degrees, pic);
        final File rotatedFile = new File(ImageRotateUtil.saveTempBitmap(newPic));

        ImageSendPreviewDialog imageView = new ImageSendPreviewDialog(this, new VarargHandler() {
            @Override
            public boolean handle(Object[] objects) {
                sendImageFile(rotatedFile, false);
                return false;
            }
        });

        imageView.setImage(newPic);
        imageView.show();
        DialogUtil.showSafely(imageView, this);
    }

    /**
     * Reads "orderid" and an optional "productList" whose items carry productName, imagesUrl and
     * curPrice; any parse error is printed and nothing is sent.
     */
    private void parseOrderJson(String orderInfo) {
        JsonObjectWrapper rootObject = null;
        try {
            rootObject = new JsonObjectWrapper(orderInfo);

            NewOrderResp.OrderInfo info = new NewOrderResp.OrderInfo();
            info.setOrderId(rootObject.getStringOrJson("orderid"));
            JsonArrayWrapper pList = rootObject.getArray("productList");
            if (pList != null && pList.size() > 0) {
                List<NewOrderResp.OrderInfo.ProductInfo> list = new ArrayList<>();
                for (int i = 0; i < pList.size(); i++) {
                    JsonObjectWrapper object = pList.getObject(i);
                    NewOrderResp.OrderInfo.ProductInfo productInfo = new NewOrderResp.OrderInfo.ProductInfo();
                    productInfo.setProductName(object.getStringOrJson("productName"));
                    productInfo.setImagesUrl(object.getStringOrJson("imagesUrl"));
                    productInfo.setCurPrice(object.getStringOrJson("curPrice"));

                    list.add(productInfo);
                }

                info.setProductList(list);
            }

            sendOrderInfo(info);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An order is sent only when it has a non-empty id, as a type-50 message whose body is the
     * order-number prefix plus the id. A local row with product details is added only when there
     * are products.
     */
    protected void sendOrderInfo(NewOrderResp.OrderInfo info) {
        if (info != null && !StringUtils.isEmpty(info.getOrderId())) {
            XMPPMessage orderMessage = new XMPPMessage(0);
            orderMessage.setMessageContact(contact);

            Message productMessage = DeviceInfoMessage.create();

            productMessage.setSubject("OrderInfo");
            productMessage.setBody("订单号：" + info.getOrderId());

            orderMessage.setSendMessage(productMessage, 50);
            contact.sendMessage(orderMessage, false);

            if (!ListUtils.isNullOrEmpty(info.getProductList())) {
                orderMessage.setOrderInfo(info);
                orderMessage.setTime(System.currentTimeMillis());
                if (chatListView != null) {
                    chatListView.addMessage(orderMessage);
                }
            }
        }
    }

    /**
     * Renames the file to the current time in milliseconds plus ".jpg" in the image directory,
     * resamples it with a limit of 100 and saves it in place. The compressed file is then sent
     * through the contact on the single-thread executor. A null file, a failed rename or a failed
     * save only logs.
     */
    private void sendImageFile(File imageFile, boolean notify) {
        if (imageFile != null) {
            sendCount++;
            String fileName = new Date().getTime() + ".jpg";

            File renamed = ImageFileUtils.renameFile(imageFile, new File(StorageUtils.getImageDir(), fileName));
            deleteTempFile(imageFile);
            if (renamed == null) {
                Logger.log("更换name错");
            } else {
                Bitmap scaledBitmap = ImageFileUtils.decodeSampledBitmap(renamed.getAbsolutePath(),
                        530, 350, 100);

                File compressedFile = ImageFileUtils.saveBitmap(scaledBitmap, renamed);

                if (compressedFile == null) {
                    Logger.log("压缩错");
                } else {
                    XMPPMessage messageInfo = contact.sendImage(compressedFile, viewCallback, notify, getExecutor());
                    chatListView.addMessage(messageInfo);
                    messageInfo.sendFile(notify, getExecutor());
                    // The first image a service agent receives from the user marks the user as
                    // having spoken, just as a reply would.
                    if (contact.isServicer() && !contact.isUserSpoken()) {
                        contact.setUserSpoken(true);
                    }
                }
            }
        } else {
            Logger.log("没有获取到资源");
        }
    }

    /**
     * Looks backwards for the latest type-48 or type-49 marker. With none found, a type-49 marker
     * is added. Otherwise a marker is added when more than 180000 ms have passed: marked at
     * 10:00:00 and now 10:03:01 adds one, while 10:02:59 does not. An empty list gets no marker.
     */
    private void insertTimeMarker() {
        if (chatListView != null) {
            XMPPMessage marker = new XMPPMessage(0);
            long lastTime = 0;
            List dataInfos = chatListView.getMessages();

            if (dataInfos != null && dataInfos.size() > 0) {
                for (int i = dataInfos.size() - 1; i >= 0; i--) {
                    if (((XMPPMessage) dataInfos.get(i)).messageType == 48
                            || ((XMPPMessage) dataInfos.get(i)).messageType == 49) {
                        lastTime = ((XMPPMessage) dataInfos.get(i)).getTime();
                        break;
                    }
                }

                // 现在的时间
                long now = System.currentTimeMillis();
                if (lastTime <= 0) {
                    marker.setSendMessage(null, 49);
                    marker.setTime(DateUtil.getTimeMarker(now));
                    chatListView.addSystemMessage(marker);
                } else if (now - lastTime > 180000) {
                    // 距离上个时间标记超过3分钟，添加时间标记
                    if (DateUtil.isToday(now)) {
                        // Type 48 marks today's time and type 49 any other day, the same choice
                        // rebuildTimeMarkers makes.
                        marker.setSendMessage(null, 48);
                    } else {
                        marker.setSendMessage(null, 49);
                    }
                    marker.setTime(DateUtil.getTimeMarker(now));
                    chatListView.addSystemMessage(marker);
                }
            }
        }
    }

    /**
     * Runs once per activity. For a transferred chat, it shows a local transfer notice, tells the
     * new agent who transferred the chat, and clears the cached contact data so the server info is
     * fetched again.
     */
    protected void startConsultation() {
        if (!forwardHandled) {
            forwardHandled = true;
            if (fromConnection) {
                XMPPMessage messageInfo = new XMPPMessage(0);
                Message productMessage = DeviceInfoMessage.create();
                String sourceSeller = "亲，已经为你转接到" + contact.getShowName();
                productMessage.setBody(sourceSeller);
                messageInfo.setSendMessage(productMessage, 23);
                messageInfo.setTime(System.currentTimeMillis());
                chatListView.addSystemMessage(messageInfo);

                XMPPMessage kefuMessage = new XMPPMessage(0);
                Message deviceInfoMessage = DeviceInfoMessage.create();
                deviceInfoMessage.setSubject("forwardKf");
                deviceInfoMessage.setBody(contact.lastContactName + "已将本次咨询转接给你");
                kefuMessage.setSendMessage(deviceInfoMessage, 22);
                contact.sendMessage(kefuMessage, false);
                contact.data = null;
            }

            // Cached server data is shown directly; otherwise historyLoader asks the server, and
            // the answer arrives at showServerInfo.
            if (contact.data instanceof ServerResp.DataBean) {
                showServerInfo((ServerResp.DataBean) contact.data);
            } else {
                historyLoader.requestServer(contact.getJid());
            }
        }
    }

    /**
     * Runs on the main thread. orderFragment must be non-null here, because it is created only by
     * the my-order button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(SendOrderEvent sendOrderEvent) {
        sendOrderInfo(sendOrderEvent.getOrder());
        orderFragment.dismiss();
    }

    /**
     * Sends a type-21 "sys" message telling the other side that the user has joined; no local row
     * is added.
     */
    protected void sendSystemWelcome() {
        XMPPMessage messageInfo = new XMPPMessage(0);
        Message productMessage = DeviceInfoMessage.create();
        productMessage.setSubject("sys");
        productMessage.setBody("用户已接入，请及时响应用户咨询~");
        messageInfo.setSendMessage(productMessage, 21);
        contact.sendMessage(messageInfo, false);
    }

    /**
     * Resets the list state and refreshes header and online status; subclasses may override it to
     * use the welcome text.
     */
    protected void onChatReady(String welmsg, boolean welcome) {
        ((ImListViewLayer) chatListView.getListLayer()).getListView().setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        chatListView.resetState();
        updateHeader();
        titleView.setonline(contact.getUserOnlineStatus());
    }

    /**
     * titleView must exist before this call; the back arrow follows the same path as the system
     * back key.
     */
    protected void initTitleView() {
        titleView.getIv_back().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        updateHeader();
        ((ViewGroup) findViewById(R.id.title_lin)).addView(titleView);
    }

    /**
     * Hook for subclasses, empty here; called by initTitleView, onChatReady and showServerInfo.
     */
    protected void updateHeader() {
    }

    /**
     * Adds the time marker before the message so that the marker sits above it. The type is 24
     * when the text holds an "[emo:" code, 55 when it matches the product URL pattern, and 17
     * otherwise.
     */
    protected void sendTextMessage(String content) {
        insertTimeMarker();
        XMPPMessage message = new XMPPMessage(0);
        message.setViewCallBack(viewCallback);
        message.setCallBackForSetPortrait(avatarCallback);
        Message body = DeviceInfoMessage.create();
        body.setBody(content);
        if (content.contains("[emo:")) {
            message.setSendMessage(body, 24);
        } else if (IMConstant.sPRODUCT_URL_PATTERN.matcher(content.trim()).find()) {
            message.setSendMessage(body, 55);
        } else {
            message.setSendMessage(body, 17);
        }
        contact.setLastMessageConStr(content);
        contact.sendMessage(message, false);
        chatListView.addMessage(message);
        // 首条消息后提示设置头像
        if (sendCount == 1 && !XmppManager.getInstance().hasShownHeadTip()) {
            // 51 is used when no avatar is saved under "user_head_view" and 52 otherwise;
            // XmppManager records that the tip was shown, so it appears at most once.
            addLocalTip(TextUtils.isEmpty(PrefStore.getString2("user_head_view")) ? 51 : 52);
            XmppManager.getInstance().markHeadTipShown();
        }
    }

    /**
     * Adds a row locally only; nothing is sent.
     */
    private void addLocalTip(int messageType) {
        XMPPMessage message = new XMPPMessage(0);
        message.setMessageContact(contact);
        message.setTime(System.currentTimeMillis());
        message.messageType = messageType;
        chatListView.addMessage(message);
    }

    /**
     * Sends an empty-body "writing" message only while the input method is active and the input
     * box holds text.
     */
    private void sendWritingStatus() {
        if (((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).isActive()
                && !StringUtils.isEmpty(inputEdit.getText().toString())) {
            XMPPMessage message = new XMPPMessage(0);
            Message body = DeviceInfoMessage.create();
            body.setSubject("writing");
            body.setBody("");
            message.setSendMessage(body, 17);
            contact.sendMessage(message, false);
        }
    }

    /**
     * Builds the chat list panel and inserts it into main_lin. itemFaceCallback is set through a
     * static setter on XMPPMessage, so it applies to all messages, not just this contact's. Top
     * and bottom events go to the subclass, and each completed load rebuilds the time markers.
     */
    private void initMessageList() {
        lastMessage = new XMPPMessage(getPageType());
        lastMessage.setMessageContact(contact);
        XMPPMessage.setmItemfaceCommCallBack(itemFaceCallback);
        lastMessage.setImageLoadFinishCallBack(imageLoadCallback);
        LoadTask config = new LoadTask<>(3, 3, 20, false, false, false, getChatUserName(), lastMessage, createMessageConfig());
        config.mode = 4;
        config.autoLoad = true;
        config.refreshable = false;
        chatListView = new ChatPanel(9, new ChatViewFactory(this), config, false, false, inputEdit);
        chatListView.autoScroll = false;
        ((ViewGroup) findViewById(R.id.main_lin)).addView(chatListView.getContentView());
        chatListView.setOnTopListener(new VarargPredicate() {
            @Override
            public boolean test(Object[] objects) {
                onListTop();
                return false;
            }
        });
        chatListView.setOnBottomListener(new VarargPredicate() {
            @Override
            public boolean test(Object[] objects) {
                onListBottom();
                return false;
            }
        });
        chatListView.setOnLoadedListener(new VarargPredicate() {
            @Override
            public boolean test(Object[] objects) {
                rebuildTimeMarkers();
                return false;
            }
        });
    }

    // 给已加载的消息重新插入时间标记，相隔超过3分钟插入一个
    private void rebuildTimeMarkers() {
        // Rebuilds the leading part of the list with markers: the first message always gets one,
        // and each later one gets a new marker when its marker time is more than 180000 ms past
        // the current marker. A message whose marker time is 200000 ms later gets one, while one
        // 120000 ms later does not.
        List messages = chatListView.getMessages();
        if (messages != null && messages.size() > 0) {
            List grouped = new ArrayList<>();
            XMPPMessage marker = new XMPPMessage(0);
            if (DateUtil.isToday(((XMPPMessage) messages.get(0)).getTime())) {
                marker.messageType = 48;
            } else {
                marker.messageType = 49;
            }
            marker.setTime(DateUtil.getTimeMarker(((XMPPMessage) messages.get(0)).getTime()));
            grouped.add(marker);
            if (((XMPPMessage) messages.get(0)).isSend) {
                ((XMPPMessage) messages.get(0)).setCallBackForSetPortrait(avatarCallback);
            }
            grouped.add(messages.get(0));
            int i;
            // Sent rows get the avatar callback on the way, so tapping them opens the user-info
            // page.
            for (i = 1; i < messages.size(); i++) {
                XMPPMessage current = (XMPPMessage) messages.get(i);
                if (current.isSend) {
                    current.setCallBackForSetPortrait(avatarCallback);
                }
                // Stops at the first marker already in the list, treating the rows from there on
                // as already grouped.
                if (current.messageType == 49 || current.messageType == 48) {
                    break;
                }
                if (DateUtil.getTimeMarker(current.getTime()) - marker.getTime() > 180000) {
                    marker = new XMPPMessage(0);
                    if (DateUtil.isToday(current.getTime())) {
                        marker.messageType = 48;
                    } else {
                        marker.messageType = 49;
                    }
                    marker.setTime(DateUtil.getTimeMarker(current.getTime()));
                    grouped.add(marker);
                }
                grouped.add(current);
            }
            if (messages.size() > i + 1) {
                grouped.addAll(messages.subList(i, messages.size()));
            }
            chatListView.setMessages(grouped);
        }
    }

    /**
     * contact.data keeps the response so startConsultation can reuse it. The UI steps are posted
     * to the main thread, because this can be called from a presenter callback, and they are
     * skipped when the activity is no longer alive.
     */
    @Override
    public void showServerInfo(ServerResp.DataBean response) {
        ServerResp.DataBean.UserInfoBean allocation = response.getUserInfo();
        contact.name = allocation.getNickname();
        // Online status 1 or 2 counts as online, and any other value as offline.
        if (allocation.getOnlinestatus() == 1 || allocation.getOnlinestatus() == 2) {
            contact.isOnLine = true;
        } else {
            contact.isOnLine = false;
        }
        // The welcome text is kept only when the flag equals 1; otherwise it is cleared.
        if (allocation.getIsWelmsg() == 1) {
            contact.welcomeString = allocation.getWelmsg();
        } else {
            contact.welcomeString = null;
        }

        contact.data = response;
        if (isActivityAlive()) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    updateHeader();
                    titleView.setonline(contact.getUserOnlineStatus());
                    onChatReady(contact.welcomeString, false);
                }
            });
        }
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    /**
     * Reports a seller-info failure as a login error, only while the page is on top.
     */
    @Override
    public void showEmpty() {
        if (isOnTop) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    showLoginError(-1, "获取登陆信息失败");
                }
            });
        }
    }

    /**
     * Stores the XMPP info, loads the emoji config now that it exists, and starts the XMPP login
     * only while the page is on top.
     */
    public void showXmppInfo(XmppInfo xmppInfo) {
        XmppManager.setXmppInfo(xmppInfo);
        loadEmojiConfig();

        if (isOnTop) {
            loadingView.showLoadingWithName("登陆...", getHandler());
            startXmppLogin();
        }
    }

    /**
     * Replaces the list's rows with the loaded history when the list exists.
     */
    @Override
    public void onMessagesLoaded(List<XMPPMessage> chatHistories) {
        if (chatListView != null) {
            chatListView.setMessages(chatHistories);
        }
    }

    /**
     * Queues a refresh marker behind any pending messages, so the subclass's refresh step runs
     * only after they have been shown.
     */
    protected void refreshChatList() {
        if (chatListView != null && contact != null) {
            ThreadPoolManager.getInstance().execute(new QueueOfferTask(messageQueue));
        }
    }

    /**
     * The transfer reply from sendContactTransfer; its oldGroupId arrives in updateContact's
     * lastMessage parameter.
     */
    @Override
    public void onPinTuanSent(String jid, String groupId, String oldGroupId, String nickname) {
        updateContact(jid, groupId, oldGroupId, nickname);
    }

    @Override
    public void onUnreadCount(int unreadMessageCount) {
    }

    /**
     * Stores the deal info on the message and in dealInfoMap, then draws the deal with status 1;
     * sent and failed draw with 0 and 2.
     */
    @Override
    public void onSaleBeforeMessage(XMPPMessage.DealHolder dealHolder, XMPPMessage message, SaleBeforeDealInfo info) {
        message.setmDealInfo(info);
        dealInfoMap.put(message.getStringInfo(), info);
        message.showDealStatus(activity, dealHolder, 1);
    }

    @Override
    public void onMessageSent(XMPPMessage.DealHolder dealHolder, XMPPMessage message) {
        message.showDealStatus(activity, dealHolder, 0);
    }

    @Override
    public void onMessageFailed(XMPPMessage.DealHolder dealHolder, XMPPMessage message) {
        message.showDealStatus(activity, dealHolder, 2);
    }

    /**
     * Called from the Smack listener thread for incoming type-19 messages, before they are queued.
     */
    protected abstract void handleMessage(XMPPMessage messageInfo);

    /**
     * Called from the consumer thread for each refresh marker; the implementation must eventually
     * call onFinished, or the consumer stops taking messages.
     */
    protected abstract void runWhenReady(LoadCallback runnable);

    /**
     * Called with null from startChat when the contact has no JID.
     */
    protected abstract void onContactMissing(LoadSession session);

    protected abstract void openEvaluation();

    protected abstract SearchParams createMessageConfig();

    protected abstract String getChatUserName();

    protected abstract void onListTop();

    protected abstract void onListBottom();

    protected abstract void onContactUpdated();

    /**
     * The chat server link broke (false) or came back (true).
     */
    public void onConnectionStatusChanged(boolean connected) {
    }

    /**
     * Registered only while the page is on top. An online change for this contact's JID calls
     * onContactUpdated. A link loss reports false. A link restore reports true and refreshes the
     * contact and list, and a connectivity change refreshes the network state.
     */
    private void registerContactReceiver() {
        if (contactReceiver == null) {
            contactReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (XmppManager.changeMessageOnlineAction.equals(intent.getAction())) {
                        if (isActivityAlive()) {
                            String name = intent.getStringExtra("name");
                            if (name != null && name.equals(contact.getJid())) {
                                onContactUpdated();
                            }
                        }
                    } else if (XmppManager.changeLinkErrAction.equals(intent.getAction())) {//断开链接
                        onConnectionStatusChanged(false);
                    } else if (XmppManager.changeLinkOkAction.equals(intent.getAction())) {//链接OK
                        onConnectionStatusChanged(true);
                        refreshContactInfo();
                        refreshChatList();

                    } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                        refreshNetwork();
                    }
                }
            };

            contactFilter = new IntentFilter();
            contactFilter.addAction(XmppManager.changeLinkOkAction);//链接OK
            contactFilter.addAction(XmppManager.changeLoginErrAction);
            contactFilter.addAction(XmppManager.changeMessageOnlineAction);
            contactFilter.addAction(XmppManager.changeLinkErrAction);//断开链接

            //切换网络
            contactFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }

        registerReceiver(contactReceiver, contactFilter);
    }

    private void unregisterContactReceiver() {
        if (contactReceiver != null) {
            unregisterReceiver(contactReceiver);
            contactReceiver = null;
        }
    }

    /**
     * Exceptions from the default back handling are swallowed.
     */
    protected void backPressedDefault() {
        try {
            super.onBackPressed();
        } catch (Exception e) {
        }
    }

    /**
     * Back first closes the attachment panel, and only a second press leaves the page.
     */
    @Override
    public void onBackPressed() {
        if (sendImageLayout.isShown()) {
            sendImageLayout.setVisibility(View.GONE);
            sendImageButton.setImageResource(R.drawable.img_message_xmpp_send_default);
        } else {
            backPressedDefault();
        }
    }

    /**
     * The dialog is created once and reused; a copy already showing is dismissed and then shown
     * again.
     */
    private void showEvaluationDialog() {
        if (evaluationDialog == null) {
            evaluationDialog = new MessageSendErrorDialog(this);
            evaluationDialog.setOperationListener(this);
        }
        if (evaluationDialog.isShowing() && !isFinishing()) {
            evaluationDialog.dismiss();
        }

        evaluationDialog.show();
        DialogUtil.showSafely(evaluationDialog, this);
    }

    /**
     * A message is not resent when the service agent has already ended service; the pending
     * message is dropped and a toast explains why. Either way resendMessage ends as null and the
     * dialog closes.
     */
    @Override
    public void onConfirmClick() {
        if (contact != null && contact.isServicer() && contact.isKeFuEnd()) {
            resendMessage = null;
            Toast.makeText(IMChatActivity.this, "客服已结束服务，请重新联系客服进行咨询~", Toast.LENGTH_SHORT).show();
        } else {
            contact.ReSendMessage(resendMessage, getExecutor());
            resendMessage = null;
            chatListView.reload();
        }
        evaluationDialog.dismissIfSafe();
    }

    @Override
    public void onCancelClick() {
        resendMessage = null;
        evaluationDialog.dismissIfSafe();
    }

    /**
     * Single thread, so image uploads and resends run one at a time in submission order. onDestroy
     * shuts it down, and because the field stays non-null it is not recreated.
     */
    public ExecutorService getExecutor() {
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
        }
        return executorService;
    }

    /**
     * Sends the deal's link only when the chat is about a Deal (chatFor 1); the contact's JID is
     * passed as params only on the customer side, otherwise an empty string.
     */
    protected void sendDealInfo() {
        if (contact != null && contact.chatFor == 1) {
            Object chatForObj = contact.getChatForObj();

            if (chatForObj instanceof Deal) {
                Deal deal = (Deal) chatForObj;

                String params = isCustomerSide() ? contact.getJid() : "";
                orderSender.sendOrderMessage(XmppManager.getInstance().getJid(), deal.wap_url, deal.zid, sessionId, params, "");
            }
        }
    }

    /**
     * Customer side means the contact is neither a pre-sale agent nor a service agent.
     */
    private boolean isCustomerSide() {
        boolean isServiceSide = contact.isSaleBeforeServicer() || contact.isServicer();
        return !isServiceSide;
    }

    /**
     * Adds the subject card locally through the main-thread handler when chatFor is 1; its send
     * button and link go to dealOrderCallback and wapUrlCallback.
     */
    protected void sendChatForObject() {
        Object chatForObj = contact.getChatForObj();

        if (chatForObj != null && contact.chatFor == 1) {
            ((ImListViewLayer) chatListView.getListLayer()).getListView().setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            final XMPPMessage dealMessage = new XMPPMessage(0);
            dealMessage.setChatForObj(chatForObj, contact.chatFor);
            dealMessage.setFaceCommCallBackForSend_deal_order_service(dealOrderCallback);
            dealMessage.setFaceCommCallBackForWapURL(wapUrlCallback);
            dealMessage.setTime(System.currentTimeMillis());

            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    chatListView.addMessage(dealMessage);
                }
            });
        }
    }

    /**
     * Runs only while the activity is alive and the list exists. For chatFor 1 it sends the deal's
     * wap_url as a type-55 message, sets it as the last message and adds the row. A "sendlink"
     * record with the product id follows when one can be extracted.
     */
    private VarargPredicate dealOrderCallback = new VarargPredicate() {
        @Override
        public boolean test(Object[] objects) {
            if (isActivityAlive() && chatListView != null) {
                final Object chatForObj = contact.getChatForObj();
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        switch (contact.chatFor) {
                            case 1: {
                                ((ImListViewLayer) chatListView.getListLayer()).getListView().setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                                Deal deal = (Deal) chatForObj;
                                XMPPMessage message = new XMPPMessage(0);
                                message.setViewCallBack(viewCallback);
                                message.setFaceCommCallBackForWapURL(wapUrlCallback);
                                Message body = DeviceInfoMessage.create();
                                body.setBody(deal.wap_url);
                                message.setSendMessage(body, 55);
                                contact.setLastMessageConStr(deal.wap_url);
                                contact.sendMessage(message, false);
                                chatListView.addMessage(message);
                                String dealId = AppUtils.extractProductId(deal.wap_url);
                                if (!TextUtils.isEmpty(dealId)) {
                                    new EmojiParser.MessageBuilder().setText("sendlink").setType(1).setIntContent(1).setExtra(dealId).onConfirm();
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });
            }
            return false;
        }
    };

    /**
     * Given to sent messages as their view callback; each call refreshes the network state and
     * reloads the list.
     */
    protected VarargPredicate viewCallback = new VarargPredicate() {
        @Override
        public boolean test(Object[] objects) {
            refreshNetwork();
            return false;
        }
    };

    /**
     * Registered with NetworkMonitor in initChat and removed in onDestroy; each notice refreshes
     * the network state.
     */
    protected VarargHandler networkCallback = new VarargHandler() {
        @Override
        public boolean handle(Object[] objects) {
            refreshNetwork();
            return false;
        }
    };
}
