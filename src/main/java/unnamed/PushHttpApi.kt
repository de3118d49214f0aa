/*
 * Declares the Retrofit endpoints for the push code. PushHttpManager creates the implementation,
 * and each call returns an RxJava Observable of the raw JSON body. Callers go through
 * PushHttpManager's companion helpers, never straight to this interface.
 */
package unnamed

import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface PushHttpApi {

    /**
     * Sends id as a form-encoded POST field. PushIntentFactory reaches this through
     * PushHttpManager.markAsRead when a push carries a message center id.
     */
    @FormUrlEncoded
    @POST(value = "/msgcenter/group/msgtoread/v1")
    fun markMessageRead(@Field(value = "id") id: String): Observable<JsonObject>

    @GET(value = "/push/deviceinfo/qiaoxuan")
    fun registerDevice(
        @Query(value = "sdk") sdk: String?,
        @Query(value = "token") token: String?,
        @Query(value = "brand") brand: String?,
        @Query(value = "model") model: String?,
        @Query(value = "recievemsg") recievemsg: String?,
        @Query(value = "userlevel") userlevel: Int,
        @Query(value = "osversion") osversion: String?
    ): Observable<JsonObject>

    /**
     * show is nullable so reportStatus can leave it out unless the message is shown and
     * notifications are enabled.
     */
    @GET(value = "/push/reportstatus")
    fun reportPushStatus(
        @Query(value = "pushid") pushid: String?,
        @Query(value = "token") token: String?,
        @Query(value = "sdk") sdk: String?,
        @Query(value = "messageid") message_id: String?,
        @Query(value = "rid") rid: String?,
        @Query(value = "position") position: Int, @Query(value = "reporttype") reportType: Int,
        @Query(value = "show") show: Int?,
        @Query(value = "order") order: Int
    ): Observable<JsonObject>
}
