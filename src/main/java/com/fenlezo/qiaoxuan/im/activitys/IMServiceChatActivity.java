/*
 * Customer-service version of the chat screen. It binds the activity to an agent contact taken
 * from the launching intent and marks that contact as a servicer, or as pre-sale with an attached
 * product when the chat-for extra is 1. Each time the message list reaches its top or bottom, it
 * makes this contact current, pushes deal and order data, and starts the consultation. The agent's
 * first reason text is shown once, and an agent-ended state locks the input. onStop reports why
 * the user left, based on the static pendingActionCode. A contact transfer relaunches the chat for
 * the new contact and finishes this one; an offline agent sends the user to the wait queue after a
 * recheck.
 */
package com.fenlezo.qiaoxuan.im.activitys;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;
import com.fenlezo.qiaoxuan.im.config.IMConstant;
import com.fenlezo.qiaoxuan.im.dialog.ServiceAppraiseDialogFragment;
import com.fenlezo.qiaoxuan.im.domain.MessageContact;
import com.fenlezo.qiaoxuan.im.domain.SaleBeforeDealInfo;
import com.fenlezo.qiaoxuan.im.domain.XMPPMessage;
import com.fenlezo.qiaoxuan.im.model.XmppInfo;
import com.fenlezo.qiaoxuan.im.model.resp.ServerAllocationResp;
import com.fenlezo.qiaoxuan.im.services.IMServiceWaitService;
import com.fenlezo.qiaoxuan.im.share.models.Deal;
import com.fenlezo.qiaoxuan.im.view.TitleViewForPersonnelMessage;

import org.jivesoftware.smack.packet.Message;

import unnamed.DeviceInfoMessage;
import unnamed.ProductDetailPresenter;
import unnamed.AppUtils;
import unnamed.PrefStore;
import unnamed.StringUtils;
import unnamed.DialogUtil;
import com.fenlezo.qiaoxuan.R;
import unnamed.ChannelHelper;
import unnamed.SearchParams;
import unnamed.Logger;
import unnamed.ImApiUrls;
import unnamed.ImNavigator;
import unnamed.SaleBeforeContract;
import unnamed.LoadCallback;
import unnamed.XmppManager;
import unnamed.LoadSession;

public class IMServiceChatActivity extends IMChatActivity implements SaleBeforeContract.XmppInfoView {

    /**
     * Product passed in for a pre-sale chat, and forwarded unchanged when a transfer relaunches
     * the chat. Stays null when the chat is not pre-sale or the extra is absent.
     */
    private SaleBeforeDealInfo saleBeforeDealInfo;
    /**
     * Lets onConnectionStatusChanged add the close notice at most once per activity. handleMessage
     * also sets it, so after that path no close notice is added on reconnect.
     */
    private boolean endMessageSent = false;
    /**
     * Becomes true the first time onChatReady gets a non-empty reason, so the reason text is shown
     * only once.
     */
    private boolean chatActive;
    /**
     * Read from extra_chatfor with 4 as the default; only the value 1 makes isSaleBeforeChat true.
     */
    private int chatFor;
    // im客服 跟 客服聊天页面
    private static String imChannelType = "im";
    private static String artificialChannelType = "artificial";

    /**
     * Holds the last rating sheet opened, so updateContact can tell whether it is still on screen
     * and delay a transfer until rating succeeds.
     */
    private ServiceAppraiseDialogFragment serviceAppraiseDialog;

    /**
     * Checks by class name whether the queue-wait service is running, and stops it through the
     * application context only in that case.
     */
    private void stopWaitService() {
        // 关闭排队页面
        boolean serviceRunning =
            AppUtils.isServiceRunning(
                Tao800Application.getInstance(), IMServiceWaitService.class.getName());
        if (serviceRunning) {
            Intent serviceWait = new Intent(Tao800Application.getInstance(), IMServiceWaitService.class);
            Tao800Application.getInstance().stopService(serviceWait);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contact.setServicer(true);
    }

    /**
     * Builds the chat contact from the launch intent: jid, im_channel as the session id, groupId
     * and chatfor. The contact always ends up flagged as a servicer. Its chatFor is 4 unless the
     * pre-sale path replaces it with the intent value.
     */
    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        activity = this;
        loginHelper = new ProductDetailPresenter(this);

        // 关闭排队页面
        stopWaitService();

        Intent intent = getIntent();

        String intentJid = intent.getStringExtra("jid");
        sessionId = intent.getStringExtra("im_channel");

        // A known contact is reused. Otherwise a new one is registered with XmppManager, so later
        // lookups by the same jid return this object.
        if (XmppManager.getInstance().containsContact(intentJid)) {
            this.contact = XmppManager.getInstance().getContact(intentJid);
        }
        else {
            this.contact = new MessageContact(0);
            this.contact.setJid(intent.getStringExtra("jid"));
            XmppManager.getInstance().putContact(contact);
        }
        // Group id, servicer flag and chatFor are written even for a reused contact, overwriting
        // values left by an earlier chat with the same jid.
        this.contact.groupid = intent.getStringExtra("groupId");
        this.contact.setServicer(true);
        this.contact.chatFor = 4;

            // Example: an extra of 1 makes the chat pre-sale and sets contact.chatFor to 1. Any
            // other value, or a missing extra, leaves contact.chatFor at 4 and clears the pre-sale
            // flag.
            chatFor = intent.getIntExtra("extra_chatfor", 4);
            if (isSaleBeforeChat()) {
                // 售前客服
                this.contact.chatFor = chatFor;
                this.contact.setSaleBeforeServicer(true);
                this.saleBeforeDealInfo =
                    (SaleBeforeDealInfo) intent.getSerializableExtra("extra_deal_salebefore");
                if (saleBeforeDealInfo != null) {
                    // 保存售前咨询的Deal对象信息
                    Deal deal = new Deal();
                    deal.id = saleBeforeDealInfo.getId();
                    deal.zid = saleBeforeDealInfo.getZid();
                    deal.image_url_si1 = saleBeforeDealInfo.getImage_url().getSi1();
                    deal.shortTitle = saleBeforeDealInfo.getShort_title();
                    deal.fprice = saleBeforeDealInfo.getPrice();
                    deal.wap_url = saleBeforeDealInfo.getWap_url();
                    deal.category = saleBeforeDealInfo.getCategory();
                    this.contact.setChatForObj(deal);
                    this.contact.setDealid(saleBeforeDealInfo.getZid());
                }
            }
            else {
                this.contact.setSaleBeforeServicer(false);
            }

    }

    private boolean isSaleBeforeChat() {
        return 1 == chatFor;
    }

    @Override
    protected String getChatUserName() {
        return ImApiUrls.queryGroupMessageUrl;
    }

    /**
     * History query: this contact's group, the logged-in jid, idtype 3 and isReverse false, with
     * the manager's common parameters appended last.
     */
    @Override
    protected SearchParams createMessageConfig() {
        SearchParams params = new SearchParams();
        params.addParam("groupId", contact.groupid);
        params.addParam("idtype", 3);
        params.addParam("userjid", XmppManager.getInstance().getJid());
        params.addParam("isReverse", "false");
        XmppManager.getInstance().appendCommonParams(params);
        return params;
    }

    /**
     * Runs the same sequence as onListBottom, so either list edge event makes this contact
     * current, pushes deal data if resumed, and starts the consultation.
     */
    @Override
    protected void onListTop() {
        XmppManager.getInstance().setCurrentContact(contact);
        initChatWhenResumed();

        // Pre-sale chats skip the order message; their product was already attached as the
        // chat-for object in readIntentExtras.
        if(!isSaleBeforeChat()) {
            sendInitialOrder();
        }
        startConsultation();
    }

    @Override
    protected void onListBottom() {
        XmppManager.getInstance().setCurrentContact(contact);
        initChatWhenResumed();

        if(!isSaleBeforeChat()) {
            sendInitialOrder();
        }

        startConsultation();
    }

    /**
     * Does nothing unless the inherited resumed flag is set. sendDealInfo runs at once, while
     * showing the input and sending the chat-for object are posted to the handler, so they run
     * after the current UI task ends.
     */
    private void initChatWhenResumed() {
        if (this.resumed) {
            sendDealInfo();
            getHandler().post(new Runnable() {

                @Override
                public void run() {
                    showChatInput();
                    sendChatForObject();
                }
            });
        }
    }

    @Override
    protected void startConsultation() {

        super.startConsultation();

        // getReceiveUserAccess works as a per-contact flag, so the welcome is sent only the first
        // time. Because the contact can be reused from XmppManager by jid, reopening the same chat
        // does not send it again.
        if (!contact.getReceiveUserAccess()) {
            // 自动回复

                sendSystemWelcome();

            contact.setReceiveUserAccess(true);
        }
    }

    @Override
    protected void onChatReady(String reason, boolean reset) {
        super.onChatReady(reason, reset);

        // Only the first non-empty reason is shown. Later calls, or calls with an empty reason, do
        // nothing beyond the base handling.
        if (!this.chatActive && !StringUtils.isEmpty(reason)&& !"".equals(reason)) {
            // 第一次发送接入信息

            XMPPMessage onlineStatusMsg = new XMPPMessage(0);

            // A bodiless system message of type 48 is added first. The reason then follows as an
            // incoming message from this contact.
            onlineStatusMsg.setSendMessage(null, 48);
            chatListView.addSystemMessage(onlineStatusMsg);

            XMPPMessage msg = new XMPPMessage(0);
            Message message = new Message();
            message.setBody(reason);
            msg.setMessageContact(this.contact);
            msg.setGetMessage(message);
            msg.isSend = false;

            this.chatActive = true;
            // With reset, the reason goes in synchronously as a system message. Otherwise it is
            // posted as a normal message. Either way, the order info is sent right after it.
            if (reset) {
                chatListView.addSystemMessage(msg);
                sendOrderInfo(orderInfo);
            }
            else {
                final XMPPMessage finalMsg = msg;
                getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        chatListView.addMessage(finalMsg);
                        sendOrderInfo(orderInfo);
                    }
                });
            }
        }

    }

    @Override
    public void onConnectionStatusChanged(boolean status) {

        super.onConnectionStatusChanged(status);
        // Only a reconnect is handled here. If the agent has already ended, the close notice (type
        // 19) is added once and input is locked. onConnectionRestored runs on every reconnect.
        if (status) {

            if (this.contact.isKeFuEnd()) {
                // 在线时如果客服端关闭，进入底部状态；
                if (!endMessageSent) {
                    final XMPPMessage closeMsg = new XMPPMessage(0);
                    closeMsg.setMessageContact(this.contact);
                    closeMsg.isSend = false;
                    closeMsg.setGetMessage(null);
                    closeMsg.messageType = 19;
                    if (chatListView != null) {
                        chatListView.addMessage(closeMsg);
                    }
                    endMessageSent = true;
                }
                disableInput();
            }

            XmppManager.getInstance().onConnectionRestored();

        }

    }

    /**
     * Treats the incoming message as the agent ending the session. It marks the contact ended,
     * sets endMessageSent so a later reconnect adds no close notice, and locks input on the
     * handler.
     */
    @Override
    protected void handleMessage(XMPPMessage msg) {
        // 收到客服端结束连接消息
        this.contact.endKeFu();

        endMessageSent = true;
        msg.setMessageContact(this.contact);
        getHandler().post(new Runnable() {

            @Override
            public void run() {
                disableInput();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        setResult(RESULT_OK);

        // pendingActionCode is static on IMChatActivity. Value 7 reloads the list, and the reset
        // to -1 means a code acts for one resume only.
        if (pendingActionCode == 7 && chatListView != null) {
            chatListView.reload();
        }
        pendingActionCode = -1;

    }

    @Override
    protected void onStop() {
        // activity stop,发退出消息
        // 如果关闭了在线链接,不再发送下线消息
        if (!this.contact.isKeFuEnd()) {
            // onStop also runs when the app goes to the background. With the code at -1 after
            // onResume, sendExitNotice falls through to the "back" subject.
            sendExitNotice();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {

        super.finish();

    }

    // 发送退出消息
    private void sendExitNotice() {

        // Codes 4, 6, 7 and 8 send nothing. Otherwise the subject follows the code: 1 invalid, 2
        // over, 3 pause, and any other value back. For example, the back-confirm dialog sets 1, so
        // leaving that way sends "invalid". The message is built by DeviceInfoMessage.create and
        // sent as type 17.
        if (pendingActionCode != 4
                && pendingActionCode != 6
                && pendingActionCode != 7
                && pendingActionCode != 8) {

            XMPPMessage msg = new XMPPMessage(0);
            Message message = DeviceInfoMessage.create();
            String body = null;
            if (pendingActionCode == 1) {
                message.setSubject("invalid");
                body = "用户进入聊天页面未发送任何消息，目前已退出聊天窗口，可视具体接入情况结束服务。";
                message.setBody(body);
            }
            else if (pendingActionCode == 2) {
                message.setSubject("over");
                body = "用户目前已退出聊天窗口，选择的退出理由“咨询完毕，确认退出”，可视具体接入情况进行处理。";
                message.setBody(body);
            }
            else if (pendingActionCode == 3) {
                message.setSubject("pause");
                body = "用户目前已退出聊天窗口，选择的退出理由“暂时退出，保持联系”，可能属于暂时离开，可视具体接入情况进行处理。";
                message.setBody(body);
            }
            else {
                message.setSubject("back");
                body = "用户已将客户端切换至后台工作，可视具体接入情况进行处理。";
                message.setBody(body);
            }
            msg.setSendMessage(message, 17);
            contact.sendMessage(msg, false);

        }

    }

    /**
     * Once the agent has ended, back finishes at once; otherwise the user must confirm through the
     * dialog.
     */
    @Override
    protected void backPressedDefault() {
        if (this.contact.isKeFuEnd()) {
            finish();
            return;
        }
        showBackConfirmDialog();
    }

    /**
     * Opens the rating sheet for this agent; isFullScreen tells where it was opened from (panel,
     * end of service, the agent's request, a tap on the rating row).
     */
    public void showServiceEvaluate(boolean follow, IMConstant.ServiceEvaluateType isFullScreen) {
        // Arguments: contact nickname and jid, whether the agent has ended, and the source enum's
        // ordinal. The fragment is kept in serviceAppraiseDialog so updateContact can check it.
        Bundle args = new Bundle();
        args.putString("extra_nickname", contact.name);
        args.putString("extra_service_jid", contact.getJid());
        args.putBoolean("extra_isfinish", contact.isKeFuEnd());
        args.putInt("extra_from", isFullScreen.ordinal());
        serviceAppraiseDialog = new ServiceAppraiseDialogFragment();
        serviceAppraiseDialog.setArguments(args);
        serviceAppraiseDialog.show(getSupportFragmentManager(), "ServiceAppraiseDialogFragment");
    }

    /**
     * Confirm sets the static pendingActionCode to 1 and clears the stored last time before
     * finish, so the exit notice sent in onStop reads "invalid". Cancel only dismisses. The window
     * content is set after show(), since AlertDialog installs its own layout when it is first
     * shown.
     */
    private void showBackConfirmDialog() {
        View contentView = this.getLayoutInflater().inflate(R.layout.im_dialog_back_not_chat, null);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setContentView(contentView);
        DialogUtil.adjustDialogWindow(dialog, this);
        contentView.findViewById(R.id.dialog_cancel_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.dialog_confirm_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                IMChatActivity.pendingActionCode = 1;
                clearKefuLastTime();
                finish();
            }
        });
        dialog.getWindow().setContentView(contentView);
    }

    /**
     * Writes an empty string under the last-time key rather than removing the key.
     */
    private void clearKefuLastTime() {
        PrefStore.putString2("msg_center_2h_im_kefu_lasttime", "");
    }

    /**
     * While the rating sheet is showing, the transfer runs only from its success listener. If
     * rating never succeeds, this path does not transfer.
     */
    @Override
    protected void updateContact(final String id, final String groupId, final String body, final String receiveUserJidHead) {

        if (serviceAppraiseDialog != null && serviceAppraiseDialog.getDialog() != null
                && serviceAppraiseDialog.getDialog().isShowing()) {
            serviceAppraiseDialog.setSuccessListener(new ServiceAppraiseDialogFragment.OnAppraiseSuccessListener() {

                @Override
                public void onSuccess() {
                    sendContactTransfer(id, groupId, body, receiveUserJidHead);
                }
            });
        }
        else {
            sendContactTransfer(id, groupId, body, receiveUserJidHead);
        }

    }

    /**
     * The base class sets up otherContact first. The servicer kind (pre-sale or plain) is then
     * copied onto it, it is made current, and the chat is relaunched for it with the same pre-sale
     * product before this screen finishes.
     */
    private void sendContactTransfer(String id, final String groupId, String body, final String receiveUserJidHead) {
        super.updateContact(id, groupId, body, receiveUserJidHead);

        if (null != contact) {
            if (this.contact.isSaleBeforeServicer()) {
                otherContact.setSaleBeforeServicer(true);
            }
            else
                otherContact.setServicer(true);
        }
        else {
            otherContact.setServicer(true);
        }
        XmppManager.getInstance().setCurrentContact(otherContact);

        if (contact != null) {
            ImNavigator.startChatFromConnection(activity,
                    otherContact.getJid(), otherContact.groupid, true, contact.isSaleBeforeServicer(), saleBeforeDealInfo);
        }
        else {
            ImNavigator.startChatFromConnection(activity,
                    otherContact.getJid(), otherContact.groupid, true, false, saleBeforeDealInfo);
        }

        finish();
    }

    @Override
    protected void openEvaluation() {
        showServiceEvaluate(false, IMConstant.ServiceEvaluateType.PANEL);
    }

    @Override
    protected void initTitleView() {
        titleView = new TitleViewForPersonnelMessage(this);
        super.initTitleView();
    }

    /**
     * Marks the contact as having spoken after the base send; nothing here clears the flag.
     */
    @Override
    protected void sendTextMessage(String msg) {
        super.sendTextMessage(msg);
        if (!this.contact.isUserSpoken()) {
            this.contact.setUserSpoken(true);
        }
    }

    /**
     * The offline-agent check runs only while this screen is in the foreground.
     */
    @Override
    protected void onContactUpdated() {

        if (isForeground) {
            this.handleOfflineQueue(false);
        }
    }

    /**
     * Works as a two-step check for a servicer contact that is offline and not ended. The first
     * pass schedules a recheck after 5 s, or 30 s when ChannelHelper.initRequired is true. If the
     * contact is still offline on the recheck, it opens the wait screen with the push flag and
     * group id and finishes. Returns whether the contact was offline.
     */
    private boolean handleOfflineQueue(boolean retried) {
        boolean sendToQueue = false;
        if (this.contact.isServicer() && !this.contact.isOnLine() && !this.contact.isKeFuEnd()) {
            sendToQueue = true;
            Logger.log("客服不在线，转跳排队");
            if (!retried) {
                getHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        handleOfflineQueue(true);
                    }
                }, (!ChannelHelper.initRequired ? 5000L : 30000L));
            }
            else {
                ImNavigator.startWaitWithOrder(
                        this, contact == null ? null : contact.getJid(), getIntent().getBooleanExtra("push", false), contact.groupid, null);
                finish();
            }
        }

        return sendToQueue;
    }

    /**
     * The keyboard is hidden only when a focused view with a window token exists. Send, editing
     * and the tip layout are then turned off, and the order panel is closed if present.
     */
    private void disableInput() {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null && getCurrentFocus().getApplicationWindowToken() != null) {
            manager.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        }
        sendButton.setEnabled(false);
        inputEdit.setFocusable(false);
        editLayout.setVisibility(View.GONE);
        noChatTipLayout.setVisibility(View.GONE);
        if (null != orderFragment)
            orderFragment.close();
    }

    /** 发送订单信息 */
    private void sendInitialOrder() {
        // Takes XmppManager.pendingMessage and clears it, so a second list-edge event does not
        // resend the same text; null or empty becomes "". The order id is "" when orderInfo is
        // missing or has no id.
        String orderId=null;
        String message=null;
        if (!AppUtils.isEmptyOrNull(XmppManager.getInstance().pendingMessage)) {
            message=XmppManager.getInstance().pendingMessage;
        } else {
            message="";
        }
        XmppManager.getInstance().pendingMessage="";
        if(null!=orderInfo && !TextUtils.isEmpty(orderInfo.getOrderId())){
                orderId=orderInfo.getOrderId();
        }else {
            orderId="";
        }
        orderSender.sendOrderMessage(
                XmppManager.getInstance().getJid(),
                message,
                "",
                sessionId,
                "",
                orderId);
    }

    @Override
    protected void onContactMissing(LoadSession session) {

    }

    @Override
    public void showAllocation(ServerAllocationResp.DataBean serverData) {

    }

    @Override
    public void showAllocationDetail(ServerAllocationResp.DataBean serverData) {

    }

    @Override
    public void showError() {

    }

    @Override
    public void retryLoad() {

    }

    @Override
    public void refresh() {

    }

    public int getSourceType() {

        return 14;
    }

    /**
     * Hands the list's current messages, the group id and the contact to orderSender, along with
     * the session callback.
     */
    @Override
    protected void runWhenReady(LoadCallback session) {
        orderSender.sendMessages(
                XmppManager.getInstance().getJid(),
                chatListView.getMessages(),
                contact.groupid,
                session,
                contact);
    }

    @Override
    public void showXmppInfo(XmppInfo xmppInfo) {

            // A null info is dropped, so the base display is called only with real data.
            if (xmppInfo != null) {
                super.showXmppInfo(xmppInfo);
            }
    }
}
