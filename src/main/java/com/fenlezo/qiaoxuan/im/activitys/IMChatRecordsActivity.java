/*
 * Shows a customer-service chat history page and sends the user on to a live chat. On create it
 * checks login. Without a login it opens the login screen for a result. Without a JID it asks
 * historyLoader for account info and builds the chat panel when showXmppInfo is called back;
 * otherwise it builds the panel at once. Tapping the bottom bar either opens the service selection
 * screen or asks chatPresenter to allocate the assigned servicer, whose reply opens the chat
 * screen. A broadcast receiver registered in onStop decides whether onDestroy clears every unread
 * count.
 */
package com.fenlezo.qiaoxuan.im.activitys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;
import com.fenlezo.qiaoxuan.im.dataFaceLoadView.faceEcxeption.ChangeToOtherActivityException;
import com.fenlezo.qiaoxuan.im.dataFaceLoadView.faceUI.androidWrap.FaceHitBaseActivity_2;
import com.fenlezo.qiaoxuan.im.domain.MessageContact;
import com.fenlezo.qiaoxuan.im.domain.XMPPMessage;
import com.fenlezo.qiaoxuan.im.model.XmppInfo;
import com.fenlezo.qiaoxuan.im.model.resp.ServerAllocationResp;
import com.fenlezo.qiaoxuan.im.view.TitleViewForMessage;
import com.fenlezo.qiaoxuan.im.view.TitleViewForPersonnelMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import unnamed.ChatPanel;
import unnamed.ChatViewFactory;
import unnamed.LoadTask;
import unnamed.PrefStore;
import unnamed.ProductDetailPresenter;
import unnamed.ServerAllocatePresenter;
import unnamed.ServerAllocationContract;
import unnamed.SaleBeforeContract;
import unnamed.ImApiUrls;
import com.fenlezo.qiaoxuan.R;
import unnamed.AppRouter;
import unnamed.XmppManager;
import unnamed.ImNavigator;
import unnamed.SearchParams;
import unnamed.StringUtils;
import unnamed.VarargPredicate;

public class IMChatRecordsActivity extends FaceHitBaseActivity_2 implements View.OnClickListener,
        ServerAllocationContract.ServerAllocationView,
        SaleBeforeContract.XmppInfoView {
    private ChatPanel chatPanel;
    private LinearLayout bottomLayout;
    private LinearLayout noChatTipLayout;
    private TextView noChatTipText;

    /**
     * Set false in each onStop and set by the change-message broadcast; while it is still false in
     * onDestroy, all unread user ids are cleared.
     */
    private boolean isServerChat;
    private BroadcastReceiver changeMessageReceiver;
    private IntentFilter changeMessageFilter;
    /**
     * Blocks a second allocation request from repeated taps; only onActivityResult resets it.
     */
    private boolean chatRequested;
    private ProductDetailPresenter historyLoader;
    private ServerAllocationContract.ServerAllocationPresenter chatPresenter;
    /**
     * Saved to preferences on a bottom-bar tap, but only when the page was opened from the
     * message-center source.
     */
    private boolean jumpToSmart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) throws ChangeToOtherActivityException {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_chat_records);
        historyLoader = new ProductDetailPresenter(this);
        chatPresenter = new ServerAllocatePresenter(this);
        initViews();

        initTitleBar();
        checkLoginAndLoad();
        jumpToSmart = getIntent().getBooleanExtra("isJumpSmart",false);
        // Stored on the shared XmppManager, where onClick later compares it with the
        // message-center source.
        XmppManager.getInstance().imSource = getIntent().getStringExtra("source");
    }

    public void initViews() {
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_lin);
        noChatTipLayout = (LinearLayout) findViewById(R.id.ly_no_chat_tip);
        noChatTipText = (TextView) findViewById(R.id.tv_no_chat_tip);

        bottomLayout.setOnClickListener(this);
    }

    private void initTitleBar() {
        TitleViewForMessage titleView = new TitleViewForPersonnelMessage(this);
        titleView.setRight_linGone();
        titleView.getIv_back().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((ViewGroup) findViewById(R.id.title_lin)).addView(titleView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from a child screen allows a new allocation request. Request 1013 with
        // RESULT_OK closes this page too, and IMSelectServiceActivity sets RESULT_OK in its
        // onResume, so leaving that screen normally counts as OK. A return while still logged out,
        // such as a cancelled login, closes the page. After a login, the panel is built if it does
        // not exist yet.
        chatRequested = false;
        if (requestCode == 1013 && resultCode == Activity.RESULT_OK) {
            finish();
        } else if (!Tao800Application.isLoggedIn()) {
            finish();
        } else if (chatPanel == null) {
            checkLoginAndLoad();
        }
    }

    private void checkLoginAndLoad() {
        if (!Tao800Application.isLoggedIn()) {
            AppRouter.openLoginForResult(this, 162);
        } else {
            if (StringUtils.isEmpty(XmppManager.getInstance().getJid())) {
                // No account is known yet, so showXmppInfo builds the panel once the loader
                // reports back.
                historyLoader.loadSellerInfo(true);
            } else {
                setupChatPanel();
            }
        }
    }

    private void setupChatPanel() {
        XMPPMessage cs = new XMPPMessage(getPageType());
        SearchParams params = new SearchParams();
        // Requests group "1" history for the current user's JID. XmppManager then adds its shared
        // request fields.
        params.addParam("groupId", "1");
        params.addParam("idtype", 3);
        params.addParam("userjid", XmppManager.getInstance().getJid());
        params.addParam("isReverse", "false");
        XmppManager.getInstance().appendCommonParams(params);
        LoadTask loadTask = new LoadTask<>(3, 3, 20, false, false, false, ImApiUrls.queryGroupMessageUrl, cs, params);
        loadTask.maxAttempts = 4;
        loadTask.keepAlive = true;
        loadTask.finished = true;
        chatPanel = new ChatPanel(9, new ChatViewFactory(this), loadTask, false, false, null);
        loadTask.autoLoad = false;
        ((ViewGroup) findViewById(R.id.main_lin)).addView(chatPanel.getContentView());
        // Both listeners end the panel's loading indicator at once without requesting more
        // records.
        chatPanel.setOnRefreshListener(new VarargPredicate() {
            @Override
            public boolean test(Object[] args) {
                chatPanel.completeLoading();
                return false;
            }
        });
        chatPanel.setOnLoadMoreListener(new VarargPredicate() {

            @Override
            public boolean test(Object[] args) {
                chatPanel.completeLoading();
                return false;
            }
        });
        // Built after the account came, the page is showing already: its first page loads now.
        chatPanel.onVisibilityChanged(resumed);
    }

    @Override
    public void onPageVisibilityChanged(boolean isVisible) {
        super.onPageVisibilityChanged(isVisible);
        // Becoming visible marks messages read. The panel stays null until setupChatPanel has run,
        // so visibility is forwarded only after that.
        if (isVisible) {
            XmppManager.getInstance().clearUnread();
        }
        if (this.chatPanel != null) {
            this.chatPanel.onVisibilityChanged(isVisible);
        }
    }

    // 注册广播
    private void registerChangeReceiver() {
        // The receiver and filter are built once and reused on later stops;
        // unregisterChangeReceiver nulls them.
        if (changeMessageReceiver == null) {
            changeMessageReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if ("tuan800.im.back.changeMessage".equals(intent.getAction())) {
                        // A broadcast without the isServer extra counts as a server chat, which
                        // keeps the unread counts in onDestroy.
                        if (intent.hasExtra("isServer")) {
                            isServerChat = intent.getBooleanExtra("isServer", false);
                        } else {
                            isServerChat = true;
                        }
                    }
                }
            };
            changeMessageFilter = new IntentFilter();
            changeMessageFilter.addAction("tuan800.im.back.changeMessage");
        }
        registerReceiver(changeMessageReceiver, changeMessageFilter);
    }

    private void unregisterChangeReceiver() {
        if (changeMessageReceiver != null) {
            unregisterReceiver(changeMessageReceiver);
            changeMessageReceiver = null;
            changeMessageFilter = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Resetting here means only a broadcast received after this stop can keep the unread
        // counts.
        isServerChat = false;
        registerChangeReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterChangeReceiver();
        // Unless a change-message broadcast set isServerChat after the last stop, every unread
        // user id is copied into a new list, removed, and listeners are notified. A null
        // collection skips this.
        Collection<String> unreadUserIds = XmppManager.getInstance().getUnreadUserIds();
        if (unreadUserIds != null) {
            if (!isServerChat) {
                List<String> users = new ArrayList<String>(unreadUserIds);
                XmppManager.getInstance().removeUnreadKeys(users, true);
                XmppManager.getInstance().notifyMessageChanged();
            }
        }
        historyLoader.release();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bottom_lin) {
            if ("qiaoxuan://m.qiaoxuan.com/mid/account/mcenter".equals(XmppManager.getInstance().imSource))
                PrefStore.putBoolean2("msg_center_isjump_smart",jumpToSmart);
            MessageContact assigned = XmppManager.getInstance().getServicer();
            // With no servicer, or one for which isKeFuEnd is true, the user picks a service;
            // otherwise the known servicer is allocated directly, once per return from a child
            // screen.
            if (assigned == null || assigned.isKeFuEnd()) {
                IMSelectServiceActivity.start(this, 1013);
            } else if (!chatRequested) {
                chatRequested = true;
                startChatWithContact(assigned);
            }
        }
    }

    private void startChatWithContact(MessageContact selected) {
        this.chatPresenter.requestAllocation(String.valueOf(3), null, selected.groupid, selected);
    }

    @Override
    public int getPageType() {
        return 12;
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void refresh() {
        // Only shows a toast saying no account information was obtained; unlike showXmppInfo, it
        // never builds the chat panel.
        Toast.makeText(getApplicationContext(), "没有获取到账号信息。", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showXmppInfo(XmppInfo info) {
        // A null info still builds the panel, using whatever account XmppManager already holds.
        if (info != null) {
            XmppManager.setXmppInfo(info);
        }
        setupChatPanel();
    }

    @Override
    public void onAllocationLoaded(ServerAllocationResp.DataBean.ServedallocationInfoBean data, MessageContact selected) {
        // Reuses the cached contact for the allocated servicer JID when one exists, otherwise
        // creates a new one. Either way it is marked as a servicer, registered with XmppManager,
        // given chatFor 4 and the group of the chosen contact. The chat then opens under request
        // 1013.
        String assignedServicer = data.getServer();
        MessageContact assigned;
        if (XmppManager.getInstance().containsContact(assignedServicer)) {
            assigned = XmppManager.getInstance().getContact(assignedServicer);
        } else {
            assigned = new MessageContact(0);
        }
        assigned.setJid(assignedServicer);
        assigned.setServicer(true);
        XmppManager.getInstance().addServicer(assigned);
        assigned.chatFor = 4;
        assigned.groupid = selected.groupid;
        ImNavigator.startChatForOrderResult(this, 1013, assigned.getJid(), assigned.groupid, null, null, false);
    }

    @Override
    public void onContactSelected(MessageContact selected) {
        // Opens the waiting screen for the chosen contact's group under request 1013, so a
        // RESULT_OK from it closes this page as well.
        ImNavigator.startWaitForOrderResult(this, 1013, selected.groupid, null, null);
    }
}
