/*
 * Decides where an IM customer-service entry leads, then opens a chat page, a waiting page or an
 * H5 page and finishes. Input comes either from a matching deep link (handleDeepLink) or from
 * intent extras, and pre-sale deep links first load deal detail through the presenter, whose
 * callbacks re-enter resumeChat. resumeChat reuses an open conversation or checks login, and
 * dispatchByFlag then either asks the repository for a service allocation or fetches traffic
 * first. Fields such as type, category, groupId, dealInfo, orderInfo, h5SourceFlag and
 * useServerAllocation must be set before resumeChat runs, because the later callbacks read them.
 * Coroutine jobs collect in pendingJobs, and onDestroy cancels them, releases the presenter and
 * unregisters from EventBus.
 */
package com.fenlezo.qiaoxuan.im.activitys

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application
import com.fenlezo.qiaoxuan.common.views.LoadingView
import com.fenlezo.qiaoxuan.common.activity.BaseStatisticActivity
import com.fenlezo.qiaoxuan.im.domain.MessageContact
import com.fenlezo.qiaoxuan.im.domain.SaleBeforeDealInfo
import com.fenlezo.qiaoxuan.im.domain.SaleBeforePinTuanDealInfo
import com.fenlezo.qiaoxuan.im.model.XmppInfo
import com.fenlezo.qiaoxuan.im.model.event.LoginTigaseEvent
import com.fenlezo.qiaoxuan.im.model.resp.NewOrderResp
import com.fenlezo.qiaoxuan.im.model.resp.ServerAllocationResp
import com.fenlezo.qiaoxuan.im.model.resp.ServerResp

import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.AppRouter
import unnamed.ImNavigator
import unnamed.IMDataRepository
import unnamed.ProductDetailPresenter
import com.fenlezo.qiaoxuan.R
import unnamed.SaleBeforeContract
import unnamed.ServerStatusContract
import unnamed.StringUtils
import unnamed.AppUtils
import unnamed.UrlJumper
import unnamed.XmppManager

/**
 * IM 入口页。
 *
 * 根据 deep link 或 intent 参数获取商品信息、登录 IM 并分配客服，
 * 然后跳转到聊天页、等待页或 H5 页。
 */
class IMServiceInitActivity : BaseStatisticActivity(), View.OnClickListener,
        ServerStatusContract.ServerStatusView, SaleBeforeContract.SaleBeforeDealView {

    /**
     * Set to this in onCreate and passed as the context to every ImNavigator, Toast and UrlJumper
     * call.
     */
    private var activity: Activity? = null
    /**
     * Created in onCreate before handleDeepLink, so the deep-link requests can dereference it;
     * results come back through showSaleBeforeDeal, showPinTuanDeal or showEmpty.
     */
    private var serverRequester: ProductDetailPresenter? = null

    private var loadingView: LoadingView? = null
    private var loadingContainer: LinearLayout? = null
    private var serverErrorView: ImageView? = null
    /**
     * Only set when the error view is shown as clickable; onClick invokes it when the error image
     * is tapped.
     */
    private var retryCallback: RetryCallback? = null

    /**
     * 0 marks the pre-sale flow (isSaleType) and 1 the order flow; a deep link with any other
     * value ends on the error view.
     */
    private var type: Int = 1
    /**
     * 0 means a single deal and 1 a pin-tuan deal; it picks the detail request, the retry in
     * showEmpty and the H5 parameters.
     */
    private var category: Int = 0
    private var dealId: String = ""
    private var zid: String = ""
    private var pushFlag: Boolean = false
    /**
     * Normalised to "" on the native path and left null on the deep-link path; only the exact
     * value "isFromH5Smart" switches routing to the order-result pages.
     */
    private var h5SourceFlag: String? = null
    /**
     * Stays -1 when the extra is missing; the value 1016 makes finish force RESULT_OK.
     */
    private var requestCode: Int = 0
    private var channel: String? = null

    /**
     * Service group used for allocation: "1" by default and "35" for pin-tuan links.
     */
    private var groupId: String? = null
    /**
     * Snapshot of the group sent by requestServiceToTalk; showAllocation and showError read it
     * instead of groupId.
     */
    private var serviceGroupId: String? = null
    private var orderInfo: NewOrderResp.OrderInfo? = null
    private var orderId: String? = null
    private var dealInfo: SaleBeforeDealInfo? = null

    /** 为 true 时直接分配客服，否则先拉取 traffic。 */
    private var useServerAllocation: Boolean = true

    private val chatRepository = IMDataRepository()

    /** 当前 Activity 启动的协程作业；onDestroy 时全部取消。 */
    private val pendingJobs = ArrayList<Job>()

    private fun isSaleType(): Boolean = type == 0

    private fun isSingleDeal(): Boolean = category == 0

    private fun isPinTuanCategory(): Boolean = 1 == category

    /**
     * Registers with EventBus first, so a LoginTigaseEvent posted while routing is still in
     * progress can reach this page.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.im_service_init)
        EventBus.getDefault().register(this)
        // The default result is OK; onActivityResult or finish may replace it later.
        setResult(Activity.RESULT_OK)
        activity = this
        serverRequester = ProductDetailPresenter(this)
        if (intent != null) {
            pushFlag = intent.getBooleanExtra("push", false)
        }
        if (!handleDeepLink()) {
            val intent = intent
            h5SourceFlag = if (StringUtils.isEmpty(intent.getStringExtra("isFromH5Smart"))) "" else intent.getStringExtra("isFromH5Smart")
            channel = intent.getStringExtra("im_channel")
            // Views must be bound before showLoading, which dereferences loadingContainer and
            // loadingView with !!.
            bindViews()
            showLoading()
            // The H5 path needs the orderInfo extra, because its orderId is read straight away,
            // and it always uses direct server allocation.
            if ("isFromH5Smart" == h5SourceFlag) {
                requestCode = intent.getIntExtra("requestCode", -1)
                groupId = intent.getStringExtra("groupId")
                orderInfo = intent.getSerializableExtra("orderInfo") as NewOrderResp.OrderInfo?
                orderId = orderInfo!!.orderId
                useServerAllocation = true
                resumeChat()
            } else {
                readIntentExtras()
                resumeChat()
            }
            // This fallback runs after resumeChat, so the synchronous group comparison in
            // resumeChat sees the raw extra; requestServiceToTalk applies the same "1" fallback on
            // its own.
            if (AppUtils.isEmptyOrNull(groupId)) {
                groupId = "1"
            }
            // Only the first non-empty source is kept on the shared XmppManager; later entries do
            // not overwrite it.
            if (AppUtils.isEmptyOrNull(XmppManager.getInstance().imSource)) {
                XmppManager.getInstance().imSource = intent.getStringExtra("source")
            }
        }
    }

    /**
     * 解析 deep link：
     * @return true 表示已由 deep-link 路径处理完成（含错误兜底），false 表示不是 IM 服务链接，走普通原生路径。
     */
    private fun handleDeepLink(): Boolean {
        if (intent == null) {
            return false
        }
        val uri = intent.data
        if (uri != null) {
            val link = uri.toString()
            // Prefix match, so the query string may carry any parameters; other URIs fall through
            // to the native path.
            if (link.startsWith("qiaoxuan://m.qiaoxuan.com/mid/im/open/service")) {
                // Views are bound but showLoading is not called on this path.
                bindViews()
                groupId = "1"
                useServerAllocation = true
                try {
                    val typeStr = uri.getQueryParameter("type")
                    val categoryStr = uri.getQueryParameter("category")
                    val from = uri.getQueryParameter("from")
                    channel = uri.getQueryParameter("channel")
                    if (!TextUtils.isEmpty(typeStr)) {
                        type = Integer.parseInt(typeStr)
                    }
                    if (!TextUtils.isEmpty(categoryStr)) {
                        category = Integer.parseInt(categoryStr)
                    }
                    // Any other from value, or none, means traffic is fetched first (see
                    // dispatchByFlag).
                    useServerAllocation = "isFromH5Smart" == from
                    // Pre-sale links load the deal first and continue in the presenter callbacks.
                    // A category other than 0 or 1 returns true without starting anything.
                    if (isSaleType()) {
                        if (isSingleDeal()) {
                            dealId = uri.getQueryParameter("deal_id") ?: ""
                            requestDealServer()
                        } else if (isPinTuanCategory()) {
                            groupId = "35"
                            zid = uri.getQueryParameter("zid") ?: ""
                            channel = uri.getQueryParameter("channel")
                            requestPinTuanServer()
                        }
                        return true
                    }
                    // Order links skip the deal request and go straight to resumeChat.
                    if (1 == type) {
                        if (isPinTuanCategory()) {
                            groupId = "35"
                            channel = uri.getQueryParameter("channel")
                        }
                        resumeChat()
                        return true
                    }
                } catch (e: Exception) {
                    showServerError(true, false, null)
                    e.printStackTrace()
                    return true
                }
                // Reached for a type other than 0 or 1, for example type=2.
                showServerError(true, false, null)
                return true
            }
            return false
        }
        return false
    }

    /**
     * An empty deal_id shows the error at once; otherwise the result arrives in showSaleBeforeDeal
     * or showEmpty.
     */
    private fun requestDealServer() {
        if (TextUtils.isEmpty(dealId)) {
            showServerError(true, false, null)
        } else {
            serverRequester!!.loadDealDetail(dealId)
        }
    }

    /**
     * Same pattern for pin-tuan: an empty zid means error, otherwise the result arrives in
     * showPinTuanDeal.
     */
    private fun requestPinTuanServer() {
        if (TextUtils.isEmpty(zid)) {
            showServerError(true, false, null)
        } else {
            serverRequester!!.loadPinDealDetail(zid)
        }
    }

    /**
     * The casts throw if the layout lacks any of these ids; the error image routes its clicks to
     * onClick.
     */
    fun bindViews() {
        serverErrorView = findViewById<View>(R.id.iv_server_error) as ImageView
        serverErrorView?.setOnClickListener(this)
        loadingView = findViewById<View>(R.id.id_loading_view) as LoadingView
        loadingContainer = findViewById<View>(R.id.ll_loadingView) as LinearLayout
    }

    /**
     * posType and posValue are written to the shared XmppManager on every call, even when the
     * extras are null.
     */
    private fun readIntentExtras() {
        val intent = intent
        requestCode = intent.getIntExtra("requestCode", -1)
        groupId = intent.getStringExtra("groupId")
        orderInfo = intent.getSerializableExtra("orderInfo") as NewOrderResp.OrderInfo?
        XmppManager.getInstance().posType = intent.getStringExtra("posType")
        XmppManager.getInstance().posValue = intent.getStringExtra("posValue")
    }

    /**
     * An open (not ended) conversation in the same group is rechecked with queryServiceByGroup. A
     * group mismatch requests a fresh allocation, and no usable contact goes through the login
     * check.
     */
    private fun resumeChat() {
        val contact = XmppManager.getInstance().currentContact
        // 已有未关闭会话则直接进去；顺手检查分组是否还对得上
        if (contact != null && !contact.isKeFuEnd) {
            if (contact.groupid != groupId) {
                dispatchByFlag()
            } else {
                queryServiceByGroup(contact.groupid)
            }
        } else {
            checkLoginAndRoute()
        }
    }

    /**
     * A missing app login opens the login page and closes this one; a missing IM username triggers
     * an account fetch; otherwise routing continues.
     */
    private fun checkLoginAndRoute() {
        if (!Tao800Application.isLoggedIn()) {
            AppRouter.openLogin(this)
            finish()
        } else if (StringUtils.isEmpty(XmppManager.getInstance().username)) {
            // loginUserAsync does not continue routing itself; the flow resumes only if a
            // LoginTigaseEvent reaches onEventBusLoginTigase.
            loginUserAsync()
        } else {
            dispatchByFlag()
        }
    }

    /**
     * useServerAllocation 为 true 时强制走 server 分配，
     * 否则先拉 traffic，根据 traffic 决定走 H5 还是直接 server 分配。
     */
    private fun dispatchByFlag() {
        // true calls allocation directly; false lets the traffic response possibly redirect to an
        // H5 page.
        if (useServerAllocation) {
            launchServiceToTalk()
        } else {
            fetchTrafficAsync()
        }
    }

    private fun loginUserAsync() {
        // Runs on the main thread so it can finish the activity; the job is tracked for
        // cancellation in onDestroy.
        val job = GlobalScope.launch(Dispatchers.Main) {
            val info = chatRepository.fetchXmppInfo()
            // Missing info or missing loginInfo closes the page.
            if (info != null && info.loginInfo != null) {
                XmppManager.setXmppInfo(info)
                // 通过 contentResolver 通知 im 组件设置用户信息，无需处理返回值
                Tao800Application.getInstance().contentResolver.call(
                        Uri.parse("content://com.fenlezo.qiaoxuan.im.info/call"),
                        "action_set_user_info", "", null)
            } else {
                finish()
            }
        }
        pendingJobs.add(job)
    }

    private fun fetchTrafficAsync() {
        // Example: sourceType 3, imRobotIo 1 and a non-empty url open the H5 chat page. A null
        // response, or any other combination such as sourceType 3 with imRobotIo 0, falls back to
        // server allocation.
        val job = GlobalScope.launch(Dispatchers.Main) {
            val traffic = chatRepository.fetchTraffic("")
            if (traffic == null) {
                launchServiceToTalk()
                return@launch
            }
            val sourceType = traffic.sourceType
            if (sourceType != null && sourceType == 3) {
                val robotIo = traffic.imRobotIo
                if (robotIo != null && robotIo == 1 && !TextUtils.isEmpty(traffic.url)) {
                    launchChatPage(traffic.url!!)
                    return@launch
                }
            }
            launchServiceToTalk()
        }
        pendingJobs.add(job)
    }

    private fun launchServiceToTalk() {
        requestServiceToTalk()
    }

    private fun requestServiceToTalk() {
        // The group is copied into a local before launch, so changes to the fields during the
        // request do not alter what is sent; a null response leads to showError and the waiting
        // page.
        serviceGroupId = if (TextUtils.isEmpty(groupId)) "1" else groupId
        val group = serviceGroupId!!
        val job = GlobalScope.launch(Dispatchers.Main) {
            val data = chatRepository.fetchServerAllocation(group, "")
            if (data != null) showAllocation(data) else showError()
        }
        pendingJobs.add(job)
    }

    /**
     * Uses the existing contact's group; a null response goes to retryLoad instead of showError.
     */
    private fun queryServiceByGroup(groupIdArg: String) {
        val job = GlobalScope.launch(Dispatchers.Main) {
            val data = chatRepository.fetchServerAllocation(groupIdArg, "")
            if (data != null) showAllocationDetail(data) else retryLoad()
        }
        pendingJobs.add(job)
    }

    /**
     * Pre-sale passes dealInfo to the waiting page, and the order flow passes requestCode and
     * orderInfo; the page always finishes afterwards.
     */
    private fun launchDealChat(targetGroupId: String?) {
        if (isSaleType()) {
            ImNavigator.startWaitActivity(activity, targetGroupId, dealInfo, channel, pushFlag)
        } else {
            ImNavigator.startWaitForOrderResultPush(activity, requestCode, targetGroupId, orderInfo, channel, pushFlag)
        }
        finish()
    }

    /**
     * The requestCode parameter here shadows the field. A cancelled 1015 result is passed on as
     * cancelled, any OK result is passed on as OK, and other combinations leave the page open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1015
                && resultCode == Activity.RESULT_CANCELED) {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * Checks the field, not a result code. For example, with field 1016, a cancelled 1015 result
     * sets RESULT_CANCELED, but this override then replaces it with RESULT_OK.
     */
    override fun finish() {
        if (requestCode == 1016) {
            setResult(Activity.RESULT_OK)
        }
        super.finish()
    }

    override fun onClick(v: View) {
        if (v.id == R.id.iv_server_error && retryCallback != null) {
            retryCallback!!.onRetry()
        }
    }

    /** 全屏 + 错误视图显示/隐藏/重试回调。 */
    protected fun showServerError(show: Boolean, clickable: Boolean, callback: RetryCallback?) {
        // The window is resized to match its parent on every call, whether showing or hiding the
        // error.
        setFullscreenWindow(this)
        if (show) {
            serverErrorView?.visibility = View.VISIBLE
            serverErrorView?.isClickable = clickable
            retryCallback = callback
        } else {
            serverErrorView?.visibility = View.GONE
        }
    }

    private fun setFullscreenWindow(activity: IMServiceInitActivity) {
        val window = window
        window.decorView.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = lp
    }

    /**
     * Requires bindViews to have run first, and hides any error view shown earlier.
     */
    override fun showLoading() {
        loadingContainer!!.visibility = View.VISIBLE
        loadingView!!.setLoading(true)
        showServerError(false, false, null)
    }

    override fun hideLoading() {
        loadingContainer!!.visibility = View.GONE
        loadingView!!.setLoading(false)
    }

    /**
     * The retry callback repeats the detail request that matches the current category.
     */
    override fun showEmpty() {
        showServerError(true, true, object : RetryCallback {
            override fun onRetry() {
                if (isPinTuanCategory()) {
                    serverRequester!!.loadPinDealDetail(zid)
                } else {
                    serverRequester!!.loadDealDetail(dealId)
                }
            }
        })
    }

    override fun showServerInfo(data: ServerResp.DataBean) {}

    /**
     * On "success", an existing contact for the server jid is reused or a new one is created, made
     * current, and tagged with serviceGroupId. chatFor starts at 4 and becomes 1 only for
     * pre-sale. Any other status goes to the waiting page.
     */
    override fun showAllocation(data: ServerAllocationResp.DataBean) {
        val info = data.servedallocationInfo
        if ("success" == info.status) {
            val server = info.server
            var contact: MessageContact
            if (XmppManager.getInstance().containsContact(server)) {
                contact = XmppManager.getInstance().getContact(server)
            } else {
                contact = MessageContact(0)
            }
            contact.jid = server
            contact.setServicer(true)
            XmppManager.getInstance().currentContact = contact
            contact.chatFor = 4
            contact.groupid = serviceGroupId
            contact.data = data
            if (isSaleType()) {
                contact.chatFor = 1
                ImNavigator.startChatWithPush(activity,
                        contact.jid,
                        contact.groupid,
                        contact.chatFor,
                        dealInfo,
                        channel,
                        pushFlag)
            } else {
                ImNavigator.startChatForOrderResult(activity,
                        requestCode,
                        contact.jid,
                        contact.groupid,
                        orderInfo,
                        channel,
                        pushFlag)
            }
            finish()
        } else {
            launchDealChat(serviceGroupId)
        }
    }

    override fun showError() {
        launchDealChat(serviceGroupId)
    }

    /**
     * Same contact setup as showAllocation, but it tags groupId. H5 entries open the order-result
     * chat. When the status is not "success", H5 entries go to the waiting page and others request
     * a new allocation.
     */
    override fun showAllocationDetail(data: ServerAllocationResp.DataBean) {
        val info = data.servedallocationInfo
        if ("success" == info.status) {
            val server = info.server
            var contact: MessageContact
            if (XmppManager.getInstance().containsContact(server)) {
                contact = XmppManager.getInstance().getContact(server)
            } else {
                contact = MessageContact(0)
            }
            contact.jid = server
            contact.setServicer(true)
            XmppManager.getInstance().currentContact = contact
            contact.chatFor = 4
            contact.groupid = groupId
            contact.data = data
            if ("isFromH5Smart" == h5SourceFlag) {
                ImNavigator.startChatForOrderResult(activity,
                        requestCode,
                        contact.jid,
                        contact.groupid,
                        orderInfo,
                        channel,
                        pushFlag)
            } else {
                if (isSaleType()) {
                    contact.chatFor = 1
                    ImNavigator.startChatActivity(activity,
                            contact.jid,
                            contact.groupid,
                            contact.chatFor,
                            dealInfo,
                            channel)
                } else {
                    ImNavigator.startChatActivity(activity,
                            contact.jid,
                            contact.groupid,
                            contact.chatFor,
                            orderInfo,
                            channel)
                }
            }
            finish()
        } else {
            if ("isFromH5Smart" == h5SourceFlag) {
                ImNavigator.startWaitForOrderResultPush(activity,
                        requestCode,
                        groupId,
                        orderInfo,
                        channel,
                        pushFlag)
            } else {
                dispatchByFlag()
            }
        }
    }

    /**
     * Called when the group query returns nothing; it follows the same split as the non-success
     * branch of showAllocationDetail.
     */
    override fun retryLoad() {
        if ("isFromH5Smart" == h5SourceFlag) {
            ImNavigator.startWaitForOrderResultPush(activity,
                    requestCode,
                    groupId,
                    orderInfo,
                    channel,
                    pushFlag)
        } else {
            dispatchByFlag()
        }
    }

    /**
     * Ends the page with a message that the IM account could not be fetched.
     */
    override fun refresh() {
        Toast.makeText(activity, "获取im账号失败", Toast.LENGTH_LONG).show()
        finish()
    }

    /**
     * Stores any IM account info first. A non-null deal gets the deal_id from the link and
     * category 0. A null deal skips resumeChat and goes straight to dispatchByFlag without
     * dealInfo.
     */
    override fun showSaleBeforeDeal(deal: SaleBeforeDealInfo?, info: XmppInfo?) {
        if (info != null) {
            XmppManager.setXmppInfo(info)
        }
        if (deal != null) {
            dealInfo = deal
            deal.id = dealId
            deal.category = 0
            resumeChat()
        } else {
            dispatchByFlag()
        }
    }

    /**
     * Converts the pin-tuan deal into a SaleBeforeDealInfo so the later chat and waiting pages get
     * one type. Only the first shop image is kept as si1, and category is set to 1.
     */
    override fun showPinTuanDeal(deal: SaleBeforePinTuanDealInfo, xmppInfo: XmppInfo?) {
        if (xmppInfo != null) {
            XmppManager.setXmppInfo(xmppInfo)
        }
        val info = SaleBeforeDealInfo()
        dealInfo = info
        info.id = deal.dealid
        val imageUrl = info.image_url()
        if (deal.shop_images != null && deal.shop_images.size > 0) {
            imageUrl.si1 = deal.shop_images[0]
        }
        info.image_url = imageUrl
        info.short_title = deal.title
        info.price = deal.pin_price
        info.wap_url = deal.detail_url
        info.zid = deal.zid
        info.category = 1
        resumeChat()
    }

    /**
     * Cancelling the jobs stops coroutine callbacks from calling navigation or finish after
     * destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        serverRequester!!.release()
        // 取消所有未完成的协程
        for (job in pendingJobs) {
            job.cancel()
        }
        EventBus.getDefault().unregister(this)
    }

    /** 处理连接 IM 服务后通知页面重新 resumeChat。 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusLoginTigase(event: LoginTigaseEvent) {
        // A failed IM connection closes the page; success restarts routing from resumeChat.
        if (event.isSuccess) {
            resumeChat()
        } else {
            finish()
        }
    }

    /**
     * Parameters are appended with "&", so the traffic url is expected to already contain a query.
     * For example, pre-sale pin-tuan with orderId 9, zid 5 and channel c appends
     * "&orderid=9&resource=pindetail&zid=5&im_channel=c".
     */
    private fun launchChatPage(url: String) {
        var url = url
        if (orderInfo != null) {
            url += "&orderid=" + orderInfo!!.orderId
        }
        if (isPinTuanCategory()) {
            if (isSaleType()) {
                url += "&resource=pindetail&zid=$zid&im_channel=$channel"
            } else {
                url += "&resource=pinlist&im_channel=$channel"
            }
        }
        UrlJumper.openH5WithTitle(activity, "", url, 3)
        finish()
    }

    /** 重试回调接口。 */
    interface RetryCallback {
        /**
         * Implemented in showEmpty and triggered by onClick on the error image.
         */
        fun onRetry()
    }
}
