package unnamed

import com.fenlezo.qiaoxuan.im.model.resp.IMTrafficResp
import com.fenlezo.qiaoxuan.im.model.resp.ServerAllocationResp
import com.fenlezo.qiaoxuan.im.model.resp.XmppResp

/**
 * IMDataRepository calls a() on each returned aqb and turns any exception or unsuccessful response
 * into null. It passes fetchServerAllocation arguments by position, so their order matters.
 */
interface IMApi {
    /**
     * @return xmppInfo
     */
    @avg(a = "im/thrift/loginUserAndGetInfo")
    fun fetchLoginUserInfo(): aqb<XmppResp>

    /**
     * @param type code
     */
    @avg(a = "im/entrance")
    fun fetchTraffic(@avu(a = "code") type: String?): aqb<IMTrafficResp>

    /**
     * @param idType     用户类型
     * @param servedJid  服务jid
     * @param serverJid  会话
     * @param busUid     业务线uid
     * @param im_token   im
     */
    @avf
    @avp(a = "im/allocation/servedallocationAndGetInfo")
    fun fetchServerAllocation(
        @avd(a = "idType") idType: String?,
        @avd(a = "servedJid") servedJid: String?,
        @avd(a = "serverJid") serverJid: String?,
        @avd(a = "busUid") busUid: String?,
        @avd(a = "im_token") im_token: String?
    ): aqb<ServerAllocationResp>
}
