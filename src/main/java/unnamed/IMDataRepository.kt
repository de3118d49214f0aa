/*
 * Turns each IM endpoint into a suspend call that awaits a Deferred from ImHttpManager's
 * secondaryApi. Each call returns the response data, or null when the response is null or
 * unsuccessful or the call throws. The allocation call also reads the IM token and jid from
 * XmppManager at call time.
 */
package unnamed

import com.fenlezo.qiaoxuan.im.model.XmppInfo
import com.fenlezo.qiaoxuan.im.model.resp.IMTraffic
import com.fenlezo.qiaoxuan.im.model.resp.ServerAllocationResp

class IMDataRepository {

    /**
     * 接口获取IM入口数据
     */
    suspend fun fetchTraffic(code: String?): IMTraffic? {
        return try {
            val imTrafficResp = ImHttpManager.getInstance().secondaryApi.fetchTraffic(code).await()
            if (imTrafficResp?.isSuccess == true) imTrafficResp.data else null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 接口获取登陆信息
     */
    suspend fun fetchXmppInfo(): XmppInfo? {
        return try {
            val xmppResp = ImHttpManager.getInstance().secondaryApi.fetchLoginUserInfo().await()
            if (xmppResp?.isSuccess == true) xmppResp.data else null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 接口分配服务会话
     */
    suspend fun fetchServerAllocation(busUid: String?, serverJid: String?): ServerAllocationResp.DataBean? {
        return try {
            // The idType field is always sent as the string "3".
            val userUid = 3.toString()
            val token = XmppManager.getInstance().imToken
            val jid = XmppManager.getInstance().jid
            // Arguments bind by position, so the XmppManager jid fills servedJid and the caller's
            // serverJid and busUid follow it.
            val serverAllocationResp = ImHttpManager.getInstance().secondaryApi.fetchServerAllocation(userUid, jid, serverJid, busUid, token).await()
            if (serverAllocationResp != null && serverAllocationResp.isSuccess)
                serverAllocationResp.data
            else null
        } catch (e: Exception) {
            null
        }
    }
}
