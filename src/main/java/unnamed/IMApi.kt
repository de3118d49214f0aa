package unnamed

import com.fenlezo.qiaoxuan.im.model.resp.IMTrafficResp
import com.fenlezo.qiaoxuan.im.model.resp.ServerAllocationResp
import com.fenlezo.qiaoxuan.im.model.resp.XmppResp
import kotlinx.coroutines.Deferred
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * IMDataRepository calls await() on each returned Deferred and turns any exception or unsuccessful response
 * into null. It passes fetchServerAllocation arguments by position, so their order matters.
 */
interface IMApi {
    /**
     * @return xmppInfo
     */
    @GET("im/thrift/loginUserAndGetInfo")
    fun fetchLoginUserInfo(): Deferred<XmppResp>

    /**
     * @param type code
     */
    @GET("im/entrance")
    fun fetchTraffic(@Query("code") type: String?): Deferred<IMTrafficResp>

    /**
     * @param idType     用户类型
     * @param servedJid  服务jid
     * @param serverJid  会话
     * @param busUid     业务线uid
     * @param im_token   im
     */
    @FormUrlEncoded
    @POST("im/allocation/servedallocationAndGetInfo")
    fun fetchServerAllocation(
        @Field("idType") idType: String?,
        @Field("servedJid") servedJid: String?,
        @Field("serverJid") serverJid: String?,
        @Field("busUid") busUid: String?,
        @Field("im_token") im_token: String?
    ): Deferred<ServerAllocationResp>
}
