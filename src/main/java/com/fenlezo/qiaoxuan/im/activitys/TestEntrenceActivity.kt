/*
 * Opens one fixed servicer chat, logging in first when needed. If a current contact exists and
 * isKeFuEnd is false, the chat opens at once. Otherwise the activity shows a cancelable progress
 * dialog, writes fixed XMPP login info into XmppManager, and calls the content provider's
 * action_set_user_info method. It then waits for a LoginTigaseEvent, which dismisses the dialog,
 * opens the chat on success or shows a "fail" toast otherwise, and finishes the activity either
 * way.
 */
package com.fenlezo.qiaoxuan.im.activitys

import android.app.ProgressDialog
import android.net.Uri
import android.os.Bundle
import android.widget.Toast

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application
import com.fenlezo.qiaoxuan.im.base.IMBaseActivity
import com.fenlezo.qiaoxuan.im.model.XmppInfo
import com.fenlezo.qiaoxuan.im.model.event.LoginTigaseEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.ImNavigator
import unnamed.XmppManager

class TestEntrenceActivity : IMBaseActivity() {
    /**
     * Assigned only on the login path, which is why every use checks isInitialized first.
     */
    private lateinit var progressDialog: ProgressDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration comes before setupTestLogin so the login result event reaches this
        // activity.
        EventBus.getDefault().register(this)
        val contact = XmppManager.getInstance().currentContact
        if (contact != null && !contact.isKeFuEnd) {
            openTestChat()
        } else {
            progressDialog = ProgressDialog.show(this, "init", "login tigase")
            progressDialog.setCancelable(true)
            setupTestLogin()
        }

    }

    override fun onDestroy() {
        // The dialog is dismissed only if it was created and is still showing.
        if (::progressDialog.isInitialized && progressDialog.isShowing) progressDialog.dismiss()
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusLoginTigase(event: LoginTigaseEvent) {
        if (::progressDialog.isInitialized) progressDialog.dismiss()
        if (event.isSuccess) {
            openTestChat()
        } else {
            Toast.makeText(this, "fail", Toast.LENGTH_SHORT).show()
        }
        finish()
    }

    private fun setupTestLogin() {
        // The login info, a 1000 pingInterval, a single server on port 5222 with isEncrypt false
        // and one ipsInfo entry are set before the XmppInfo is stored.
        val infoText = XmppInfo()
        val loginInfoBean = XmppInfo.LoginInfoBean().apply {
            userjid = "1_testuser0001@im.example"
            userpass = "PASSWORD_PLACEHOLDER";
            tigasehost = "tim.example";
            xmppHost = "tim.example";
            xmppServiceName = "im.example";
            token = "";
            idtype = 1;
        }
        infoText.loginInfo = loginInfoBean

        infoText.pingInterval = 1000
        val server = XmppInfo.Server().apply {
            server = "tim.example"
            port = 5222
            isEncrypt = false
        }
        infoText.servers = listOf(server)
        infoText.ipsInfo = listOf("172.28.1.94")
        // Same store-then-provider-call order as IMInitActivity.loginAndConnect, but no
        // ImJidSuccessEvent is posted here.
        XmppManager.setXmppInfo(infoText)
        val tao800Application = Tao800Application.getInstance()
        val uri = Uri.parse("content://com.fenlezo.qiaoxuan.im.info/call")
        tao800Application.contentResolver.call(uri, "action_set_user_info", "", null)
    }

    private fun openTestChat() {
        // The activity is not finished here, so on the direct path from onCreate it stays open
        // after the chat starts.
        ImNavigator.startChatWithPush(this, "3_testservicer0001@im-test.example", "1", 4, null, "", false)

    }
}
