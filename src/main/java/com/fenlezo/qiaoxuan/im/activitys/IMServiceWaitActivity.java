/*
 * Runs the customer-service queue screen. On resume it asks ServerRequestPresenter for a servicer
 * in this page's group, and the presenter answers through the ServerStatusView callbacks
 * showAllocation or showError. A "success" allocation builds the servicer's XMPP jid, registers a
 * MessageContact with XmppManager, opens the chat through ImNavigator and then finishes. Any other
 * station updates the waiting texts and image and, except for station -1, polls again after five
 * seconds. The queuing flag marks a request in flight or a retry pending, and the exiting flag
 * stops new requests and drops late answers once the user leaves.
 */
package com.fenlezo.qiaoxuan.im.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;
import com.fenlezo.qiaoxuan.im.dataFaceLoadView.faceUI.androidWrap.FaceHitBaseActivity_2;
import com.fenlezo.qiaoxuan.im.domain.MessageContact;
import com.fenlezo.qiaoxuan.im.domain.SaleBeforeDealInfo;
import com.fenlezo.qiaoxuan.im.model.resp.NewOrderResp;
import com.fenlezo.qiaoxuan.im.model.resp.ServerAllocationResp;
import com.fenlezo.qiaoxuan.im.model.resp.ServerResp;
import com.fenlezo.qiaoxuan.im.services.IMServiceWaitService;

import com.fenlezo.qiaoxuan.R;
import unnamed.ServerRequestPresenter;
import unnamed.ServerStatusContract;
import unnamed.TitleBarStyler;
import unnamed.TitleBarView;
import unnamed.AppUtils;
import unnamed.EvaluationDialog;
import unnamed.LoadingPanel;
import unnamed.PrefStore;
import unnamed.DialogUtil;
import unnamed.ImApiUrls;
import unnamed.ImNavigator;
import unnamed.XmppManager;
import unnamed.VarargPredicate;

/**
 * 客服系统排队页面
 */
public class IMServiceWaitActivity extends FaceHitBaseActivity_2 implements ServerStatusContract.ServerStatusView {
    /**
     * Set when the user leaves. While it is true, requestAllocation and showAllocation return
     * early; onResume clears it again.
     */
    boolean exiting;
    private MessageContact contact;
    private ServerRequestPresenter allocator;
    /**
     * True while an allocation request is outstanding or a retry is posted. It keeps onResume and
     * scheduleRetry from starting a second request, and it decides whether back asks for
     * confirmation.
     */
    boolean queuing = false;
    private LoadingPanel waitingView;
    private LinearLayout waitingLayout;
    private TextView preText;
    private TextView midText;
    private TextView lastText;
    private TextView tipText;
    private ImageView waitingGif;
    private boolean isInnerScope = false;
    private boolean resumedFromWaitService = false;
    private boolean statusShown = false;
    private String channel;

    /**
     * Holds the mapped status written by updateWaitingStatus (1, 2 or 3), or -1 before the first
     * update or after an exception there.
     */
    private int lastStation = -1;
    String lostLineMessageContact;

    /**是否是售前咨询的标记*/
    private int chatFor;//是售前还是售后的引导

    private String groupId;

    private NewOrderResp.OrderInfo orderInfo;

    /**售前业务记录关键内容,如果是从售前发起的咨询才会有*/
    private SaleBeforeDealInfo saleBeforeDealInfo;

    private String chatType = "im";
    private String waitingRoom = "im_waitingrom";

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as this page is shown, so the device does not sleep
        // while the user waits.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.im_layer_chat_wait);

        Intent intent = getIntent();
        allocator = new ServerRequestPresenter(this);

        if (intent != null) {
            final String lostLine = intent.getStringExtra("lostLineMessageContact");
            if (lostLine != null) {
                lostLineMessageContact = lostLine;
            }
            groupId = intent.getStringExtra("groupId");

            orderInfo = (NewOrderResp.OrderInfo) intent.getSerializableExtra("orderInfo");
            // chatFor defaults to 4 when the extra is absent; only the value 1 counts as a
            // pre-sale chat, and only then is the pre-sale deal extra read.
            chatFor = intent.getIntExtra("extra_chatfor", 4);
            channel = intent.getStringExtra("im_channel");
            if (isSaleBeforeChat()) {
                saleBeforeDealInfo = (SaleBeforeDealInfo) intent.getSerializableExtra("extra_deal_salebefore");
            }
        }
        // An empty or missing groupId falls back to "1", which is then used both for allocation
        // and for the comparison with the stored wait-service group.
        if (TextUtils.isEmpty(groupId)) {
            this.groupId = "1";
        }

        // The loading panel is attached into pro_lin and hidden at once; onResume shows it with
        // the queue message.
        waitingView = new LoadingPanel(this);
        ViewGroup pro_lin = (ViewGroup) this.findViewById(R.id.pro_lin);
        pro_lin.addView(waitingView.getRootView());
        waitingView.hideLoading();
        waitingLayout = (LinearLayout) this.findViewById(R.id.ly_im_waiting);
        waitingGif = (ImageView) this.findViewById(R.id.im_waiting_gif);
        preText = (TextView) this.findViewById(R.id.tv_im_waiting_text_pre);
        midText = (TextView) this.findViewById(R.id.tv_im_waiting_text_mid);
        lastText = (TextView) this.findViewById(R.id.tv_im_waiting_text_last);
        tipText = (TextView) this.findViewById(R.id.tv_im_waiting_tip);

        setupTitleBar();
        // Must run after groupId is final, since a running wait service's stored group id is
        // compared with it.
        stopWaitService();
        initListeners();
    }

    /**
     * @return 是否为售前咨询
     */
    private boolean isSaleBeforeChat() {
        return 1 == chatFor;
    }

    private void stopWaitService() {
        // A running background wait service is always stopped here; resumedFromWaitService is set
        // only when that service's stored group id equals this page's groupId.
        if (AppUtils.isServiceRunning(Tao800Application.getInstance(), IMServiceWaitService.class.getName())) {
            String groupID = PrefStore.getString2("im_service_wait_groupid");
            if (!TextUtils.isEmpty(groupID) && groupID.equals(groupId)) {
                resumedFromWaitService = true;
            }
            Intent intent = new Intent(Tao800Application.getInstance(), IMServiceWaitService.class);
            Tao800Application.getInstance().stopService(intent);
        }
    }

    private void initListeners() {
    }

    private void setupTitleBar() {
        TitleBarView titleBarView = new TitleBarView(this, new TitleBarView.OnBackClickListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }
        });
        titleBarView.setBackImage(R.drawable.titile_bar_back_icon);
        titleBarView.showBackButton();
        titleBarView.setTitle("官方客服");
        titleBarView.attachTo(this, R.id.title_lin);

        TitleBarStyler.applyTitleBarColors(this, titleBarView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing exiting lets a returning page request again. A request is only started when
        // none is outstanding or pending, so coming back to the page does not send a duplicate.
        exiting = false;
        if (!queuing) {
            queuing = true;
            waitingView.showLoadingWithName("正在排队", getHandler());
            requestAllocation();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this page when the screen started with request code 1014 reports RESULT_OK.
        if (requestCode == 1014 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    private void confirmExit() {
        // While a request or retry is pending, leaving needs confirmation; otherwise back goes
        // straight through and marks the page as exiting.
        if (queuing) {
            EvaluationDialog exitDialog = new EvaluationDialog(this, new VarargPredicate() {
                @Override
                public boolean test(Object[] t) {
                    // A first argument of "false" keeps the user waiting. Any other answer,
                    // including null arguments, sets exiting so later allocation answers are
                    // ignored, and then closes the page.
                    if (t != null && "false".equals(t[0])) {
                        // Do nothing (no-op)
                    } else {
                        exiting = true;
                        finish();
                    }
                    return false;
                }
            });
            exitDialog.setDialogTitle("不再继续等待客服？").show();

            DialogUtil.adjustDialogWindow(exitDialog, this);
        } else {
            super.onBackPressed();
            exiting = true;
        }
    }

    private void requestAllocation() {
        if (exiting) return;

        // Group "3" is always sent as the first argument, and this page's groupId as the third.
        String chatGroupId = String.valueOf(3);
        allocator.allocateServer(chatGroupId, null, groupId, false);
    }

    private void scheduleRetry() {
        // Does nothing if a request is outstanding or a retry is already posted. showAllocation
        // and showError clear queuing first, so their call posts one retry five seconds later.
        if (queuing) return;

        queuing = true;
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestAllocation();
            }
        }, 5000);
    }

    /**
     * Set from the allocation's server field in showAllocation right before openChatWithServer
     * reads it.
     */
    private String servicer;

    /**
     * Reuses the XmppManager contact for the jid, or creates and saves a new one. It tags the
     * contact as a servicer of this group carrying the allocation data, then opens the chat and
     * finishes with RESULT_OK.
     */
    void openChatWithServer(ServerAllocationResp.DataBean data) {
        String jid;
        // A bare name gets the IM domain appended, so "kf01" becomes "kf01@" followed by
        // ImApiUrls.domain; a value already holding "@" is used as is.
        if (servicer.contains("@")) {
            jid = servicer;
        } else {
            jid = servicer + "@" + ImApiUrls.domain;
        }

        if (XmppManager.getInstance().containsContact(jid)) {
            contact = XmppManager.getInstance().getContact(jid);
            contact.setJid(jid);
            contact.setServicer(true);
            XmppManager.getInstance().addServicer(contact);
            // chatFor starts at 4 and becomes 1 only for pre-sale chats. Those chats pass
            // saleBeforeDealInfo to the chat screen instead of orderInfo.
            contact.chatFor = 4;
            contact.groupid = groupId;
            contact.data = data;
            if (isSaleBeforeChat()) {
                contact.chatFor = 1;
                ImNavigator.startChatActivity(IMServiceWaitActivity.this, contact.getJid(), contact.groupid, contact.chatFor, saleBeforeDealInfo, channel);
            } else {
                ImNavigator.startChatActivity(IMServiceWaitActivity.this, contact.getJid(), contact.groupid, contact.chatFor, orderInfo, channel);
            }
            setResult(RESULT_OK);
            finishPage();
        } else {
            contact = new MessageContact(0);
            contact.setJid(jid);
            contact.setServicer(true);
            contact.chatFor = 4;
            contact.groupid = groupId;
            contact.data = data;

            boolean ok = saveContact();
            if (ok) {
                if (isSaleBeforeChat()) {
                    contact.chatFor = 1;
                    ImNavigator.startChatActivity(IMServiceWaitActivity.this, contact.getJid(), contact.groupid, contact.chatFor, saleBeforeDealInfo, channel);
                } else {
                    ImNavigator.startChatActivity(IMServiceWaitActivity.this, contact.getJid(), contact.groupid, contact.chatFor, orderInfo, channel);
                }
                setResult(RESULT_OK);
                finishPage();
            } else {
                waitingView.showError("添加好友失败！");
                waitingView.showServerError();
            }
        }
    }

    /**
     * Puts the contact into XmppManager and registers it as a servicer when flagged. It stores it
     * again under its jid if the first put did not make that jid findable, and returns true in
     * every case.
     */
    private boolean saveContact() {
        XmppManager.getInstance().putContact(contact);
        if (contact.isServicer()) {
            XmppManager.getInstance().addServicer(contact);
        }
        if (!XmppManager.getInstance().containsContact(contact.getJid())) {
            XmppManager.getInstance().putContact(contact.getJid(), contact);
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        allocator.release();
    }

    /**
     * Maps the station argument to a status: 1 gives 2, 2 and -2 give 1, and -1, -3 or anything
     * else give 3. The failed image is shown for -1 and -3. A hidden waiting layout is made
     * visible, and lastStation takes the new status.
     */
    private void updateWaitingStatus(int newStation) {
        waitingView.hideLoading();
        int status = 3;
        try {

            if (newStation != -1) {
                if (newStation == 1) {
                    status = 2;
                } else if (newStation == 2) {
                    status = 1;
                } else if (newStation == -2) {
                    status = 1;
                }
            }

            // Determine gif resource
            boolean isFailed = (newStation == -1
                    || newStation == -3);
            int gifRes = isFailed ? R.drawable.im_bg_waiting_failed : R.drawable.im_bg_waiting;
            waitingGif.setImageResource(gifRes);

            if (waitingLayout.getVisibility() == View.GONE) {
                showWaitingLayout();
                lastStation = status;
            } else {
                if (lastStation != status) {
                    lastStation = status;
                }
            }
        } catch (Exception e) {
            lastStation = -1;
        }
    }

    /**
     * 更新提示信息
     */
    private void updateStatusText(int tag, int num) {
        // Only tag 2 uses num and shows the extra tip; for example, tag 2 with num 3 reads
        // "您前面还有", "3人", "排队". An unknown tag leaves all three texts empty.
        String tipText1 = "";
        String tipText2 = "";
        String num1 = "";

        if (tag == -1) {
            tipText1 = "当前客服小妹不在线哦";
            tipText.setVisibility(View.INVISIBLE);
        } else if (tag == 1) {
            tipText1 = "下一个就是你哦,请稍候...";
            tipText.setVisibility(View.INVISIBLE);
        } else if (tag == 2) {
            tipText1 = "您前面还有";
            tipText2 = "排队";
            num1 = String.valueOf(num) + "人";
            tipText.setVisibility(View.VISIBLE);
        } else if (tag == -2) {
            tipText1 = "正在接入客服，请稍候...";
            tipText.setVisibility(View.INVISIBLE);
        } else if (tag == -3) {
            tipText1 = "呜~掉线了，正在重新连接...";
            tipText.setVisibility(View.INVISIBLE);
        }
        preText.setText(tipText1);
        midText.setText(num1);
        lastText.setText(tipText2);
    }

    public void showWaitingLayout() {
        waitingLayout.setVisibility(View.VISIBLE);
    }

    public void hideWaitingLayout() {
        waitingLayout.setVisibility(View.GONE);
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
    public void showServerInfo(ServerResp.DataBean data) {
    }

    @Override
    public void showAllocation(ServerAllocationResp.DataBean data) {
        // Answers that arrive after the user chose to leave are dropped. queuing is cleared first
        // so that the scheduleRetry calls below can post the next poll.
        if (exiting) return;
        queuing = false;

        ServerAllocationResp.DataBean.ServedallocationInfoBean teamInfo = data.getServedallocationInfo();

        isInnerScope = false;

        if ("success".equals(teamInfo.getStatus())) {
            servicer = teamInfo.getServer();
            openChatWithServer(data);
        } else {
            // Station -1 shows the offline text and is the only non-success case with no retry. -2
            // shows the connecting text, or the dropped-line text when XMPP is disconnected. 0
            // shows the next-in-line text, and any other value is shown as the number of people
            // ahead.
            int newStation = teamInfo.getStation();
            if (newStation == -1) {
                updateWaitingStatus(-1);
                updateStatusText(-1, -1);
            } else if (newStation == -2) {
                if (XmppManager.getInstance().isConnected()) {
                    updateWaitingStatus(2);
                    updateStatusText(-2, -1);
                } else {
                    updateWaitingStatus(-3);
                    updateStatusText(-3, -1);
                }
                scheduleRetry();
            } else if (newStation == 0) {
                updateWaitingStatus(1);
                updateStatusText(1, 1);
                scheduleRetry();
            } else {
                isInnerScope = teamInfo.isIsInnerScope();
                updateWaitingStatus(2);
                updateStatusText(2, newStation);
                scheduleRetry();
            }

            if (!statusShown) {
                statusShown = true;
            }

            waitingView.hideLoadingState();
        }
    }

    @Override
    public void showError() {
        // When the user is leaving or the page is not resumed, queuing is only cleared and no
        // retry is posted, so the next onResume starts a fresh request.
        if (exiting || !this.resumed) {
            queuing = false;
            return;
        }

        queuing = false;

        // Otherwise the waiting layout is hidden, the error is shown, and a new request is posted
        // after five seconds.
        hideWaitingLayout();
        waitingView.showError("未知错误");
        waitingView.showServerError();

        scheduleRetry();
    }

    @Override
    public void showAllocationDetail(ServerAllocationResp.DataBean data) {
    }

    @Override
    public void retryLoad() {
    }
}
