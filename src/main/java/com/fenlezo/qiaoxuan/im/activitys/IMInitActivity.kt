/*
 * Decides which chat or page to open from a launch request, then finishes. It reads groupId,
 * channel, entrance, serverJid and a native flag from the intent. With the flag at 1 it goes
 * straight to the login check. Otherwise it first fetches traffic data for the entrance, which may
 * open a URL instead or replace groupId. The login check sends logged-out users to the app login
 * screen, requests XMPP info when no jid is stored, and otherwise asks the server to allocate a
 * servicer for groupId, falling back to opening a chat with groupId itself. Each network step runs
 * as a main-dispatcher coroutine kept in loginJobs, and a LoginTigaseEvent re-enters the login
 * check.
 */
package com.fenlezo.qiaoxuan.im.activitys

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application
import com.fenlezo.qiaoxuan.common.views.LoadingView
import com.fenlezo.qiaoxuan.im.base.IMBaseActivity
import com.fenlezo.qiaoxuan.im.domain.MessageContact
import com.fenlezo.qiaoxuan.im.model.event.ImJidSuccessEvent
import com.fenlezo.qiaoxuan.im.model.event.LoginTigaseEvent
import com.fenlezo.qiaoxuan.im.model.resp.ServerAllocationResp

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.AppRouter
import unnamed.AppUtils
import unnamed.IMDataRepository
import unnamed.ImNavigator
import com.fenlezo.qiaoxuan.R
import unnamed.StringUtils
import unnamed.WebUrlOpener
import unnamed.XmppManager

/**
 *
 *  im 打开分发位
 *
 */
class IMInitActivity : IMBaseActivity() {

    /**
     * Set to this in onCreate and used as the context for the navigation helpers, so it must be
     * assigned before any flow step runs.
     */
    private lateinit var hostActivity: Activity
    /**
     * Taken from the intent, possibly replaced by a traffic roleId, then sent for allocation and
     * used as the fallback chat id.
     */
    private var groupId = ""
    private var channel = ""
    private var entrance = ""
    private var serverJid = ""
    /**
     * Only 1 selects the native path; any other value, including the default 0, goes through the
     * traffic lookup first.
     */
    private var openNative: Int = 0
    /**
     * Every launched job is added here so onDestroy can cancel it, keeping a suspended request
     * from navigating or finishing after the activity is destroyed.
     */
    private val loginJobs = ArrayList<Job>()
    private val repository = IMDataRepository()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hostActivity = this
        setContentView(R.layout.im_service_init)
        // Registered before the flow starts so a LoginTigaseEvent posted during it reaches this
        // instance; it is unregistered in onDestroy.
        EventBus.getDefault().register(this)
        readIntentParams(intent)
        // The native path skips the traffic lookup, the only step that can supply a groupId, so an
        // empty groupId ends the activity with a toast.
        if (isOpenNative() && TextUtils.isEmpty(groupId)) {
            finish()
            AppUtils.showToast(this, "空的groupId")
        } else {
            showLoading()
            startLoginFlow()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        loginJobs.forEach { it.cancel() }
    }

    /**
     * App 侧 传递 过来的 值
     */
    private fun readIntentParams(intent: Intent) {
        // Query parameters of a data Uri win; extras are read only when there is no Uri. The
        // extras path never sets serverJid, so it stays empty there.
        val uri = intent.data
        if (null != uri) {
            groupId = uri.getQueryParameter("groupid") ?: ""
            channel = uri.getQueryParameter("channel") ?: ""
            entrance = uri.getQueryParameter("entrance") ?: ""
            serverJid = uri.getQueryParameter("serverJid") ?: ""
            // A missing opennative parameter yields 0, the traffic path.
            openNative = uri.getQueryParameter("opennative")?.toInt() ?: 0
        } else {
            groupId = intent.getStringExtra("groupId") ?: ""
            channel = intent.getStringExtra("im_channel") ?: ""
            entrance = intent.getStringExtra("extra_entrance_code") ?: ""
            openNative = intent.getIntExtra("extra_open_native", 0)
        }
    }

    private fun showLoading() {
        (findViewById<LoadingView>(R.id.id_loading_view))!!.setLoading(true)
    }

    private fun isOpenNative(): Boolean {
        return openNative == 1
    }

    /**
     * Delivered on the main thread because the handler may finish the activity or navigate. On
     * success the login check runs again and proceeds to allocation if a jid is now stored. On
     * failure the activity closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusLoginTigase(event: LoginTigaseEvent) {
        if (event.isSuccess) {
            checkLoginState()
        } else {
            finish()
        }
    }

    /**
     * 检测本地登录信息
     */
    private fun startLoginFlow() {
        if (isOpenNative()) {
            checkLoginState()
        } else {
            loadTraffic()
        }
    }

    private fun checkLoginState() {
        if (!Tao800Application.isLoggedIn()) {
            //未登录
            AppRouter.openLogin(this)
            finish()
        } else {
            // loginAndConnect does not continue the flow itself. The activity moves on only when a
            // LoginTigaseEvent later arrives.
            if (StringUtils.isEmpty(XmppManager.getInstance().jid)) {
                //已经登录APP暂时没登录过Tigase,请求一次Tigase 登录信息
                loginAndConnect()
            } else {
                allocateService()
            }
        }
    }

    /**
     * 登录获取信息
     */
    private fun loginAndConnect() {
        loginJobs.add(GlobalScope.launch(Dispatchers.Main) {
            val xmppInfo = repository.fetchXmppInfo()
            // A null result or a null loginInfo ends the activity without opening anything.
            if (xmppInfo != null && xmppInfo.loginInfo != null) {
                // The info is stored in XmppManager before the content provider's
                // action_set_user_info method is called with an empty argument, and only then is
                // ImJidSuccessEvent posted.
                XmppManager.setXmppInfo(xmppInfo)
                val tao800Application = Tao800Application.getInstance()
                val uri = Uri.parse("content://com.fenlezo.qiaoxuan.im.info/call")
                tao800Application.contentResolver.call(uri, "action_set_user_info", "", null)
                EventBus.getDefault().post(ImJidSuccessEvent())
            } else {
                finish()
            }
        })
    }

    /**
     * 根据入口获取分流信息
     */
    private fun loadTraffic() {
        loginJobs.add(GlobalScope.launch(Dispatchers.Main) {
            val imTraffic = repository.fetchTraffic(entrance)
            if (imTraffic != null) {
                // Only the full combination opens a web page. For example, sourceType 3 with
                // imRobotIo 1 and a non-empty url opens that url, while sourceType 3 with
                // imRobotIo 0 falls through to the roleId branch.
                if (imTraffic.sourceType != null && imTraffic.sourceType == 3 && imTraffic.imRobotIo != null && imTraffic.imRobotIo == 1 && !TextUtils.isEmpty(imTraffic.url)) {
                    openUrl(imTraffic.url!!)
                } else {
                    // A missing roleId or 0 keeps the groupId from the intent; any other value
                    // replaces it with roleId's text.
                    if (imTraffic.roleId != null && imTraffic.roleId != 0) {
                        groupId = imTraffic.roleId.toString()
                    }
                    // The login check then runs with whichever groupId was kept.
                    checkLoginState()
                }
            } else {
                finish()
            }
        })
    }

    /**
     * 分配服务
     */
    private fun allocateService() {
        loginJobs.add(GlobalScope.launch(Dispatchers.Main) {
            // serverJid is sent as read from the Uri. It is empty when the activity was started
            // with extras.
            val body = repository.fetchServerAllocation(groupId, serverJid)

            // A null body or a missing allocation info falls back to opening the chat by groupId.
            if (body != null && body.servedallocationInfo != null) {
                openServiceChat(body)
            } else {
                fallbackToGroup()
            }
        })
    }

    /**
     * 打开url
     */
    private fun openUrl(url: String) {
        WebUrlOpener.openWebUrl(hostActivity, url)
        finish()
    }

    /**
     * 打开指定服务聊天
     */
    private fun openChatWith(id: String) {
        // Starts the chat with the given id and the intent channel, then closes this dispatch
        // screen.
        ImNavigator.startWaitForOrderResultPush(hostActivity, 0, id, null, channel, false)
        finish()
    }


    /**
     * 打开 调度 下发的 聊天界面
     */
    private fun openServiceChat(body: ServerAllocationResp.DataBean) {
        val info = body.servedallocationInfo
        // Only the exact status "success" opens the allocated servicer. Any other status opens the
        // chat by groupId.
        if (info.status == "success") {
            var contact: MessageContact? = null
            val jid = info.server
            // An existing contact for the jid is reused; otherwise a new MessageContact(0) is
            // made. Either way its jid and isServicer are set before putContact.
            contact = if (XmppManager.getInstance().containsContact(jid)) {
                XmppManager.getInstance().getContact(jid)
            } else {
                MessageContact(0)
            }
            contact!!.jid = jid
            contact.isServicer = true
            XmppManager.getInstance().putContact(contact)
            // chatFor 4, groupid and the whole response body are attached before the chat is
            // started with the contact's jid and groupid.
            contact.chatFor = 4
            contact.groupid = groupId
            contact.data = body
            ImNavigator.startChatForOrderResult(hostActivity, 0, contact.jid, contact.groupid, null, channel, false)
            finish()
        } else {
            openChatWith(groupId)
        }
    }

    /**
     * 分享调度 失败 兜底-群聊
     */
    private fun fallbackToGroup() {
        //分配 服务 失败
        openChatWith(groupId)
    }

}
