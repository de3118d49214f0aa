package unnamed

import com.google.gson.JsonObject

interface PushHttpApi {

    @FormEncoded
    @POST(a = "/msgcenter/group/msgtoread/v1")
    fun markMessageRead(@Field(a = "id") id: String): Observable<JsonObject>

    @GET(a = "/push/deviceinfo/qiaoxuan")
    fun registerDevice(
        @Query(a = "sdk") sdk: String?,
        @Query(a = "token") token: String?,
        @Query(a = "brand") brand: String?,
        @Query(a = "model") model: String?,
        @Query(a = "recievemsg") recievemsg: String?,
        @Query(a = "userlevel") userlevel: Int,
        @Query(a = "osversion") osversion: String?
    ): Observable<JsonObject>

    @GET(a = "/push/reportstatus")
    fun reportPushStatus(
        @Query(a = "pushid") pushid: String?,
        @Query(a = "token") token: String?,
        @Query(a = "sdk") sdk: String?,
        @Query(a = "messageid") message_id: String?,
        @Query(a = "rid") rid: String?,
        @Query(a = "") position: Int, @Query(a = "reporttype") reportType: Int,
        @Query(a = "show") show: Int?,
        @Query(a = "order") order: Int
    ): Observable<JsonObject>
}
