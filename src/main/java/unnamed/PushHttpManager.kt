/*
 * Builds one Retrofit client for PushHttpApi on top of an OkHttp client whose requests pass
 * through PushInterceptor. It exposes companion helpers that build a request and hand it to
 * sendRequest. sendRequest runs the request on the IO scheduler and delivers the result on the
 * Android main thread. ResultObserver turns onNext into onResult(true, body) and onError into
 * onResult(false, error text). The single instance is created on the first getApi call with
 * double-checked locking over a volatile field.
 */
package unnamed

import android.os.Build
import android.util.Log
import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class PushHttpManager private constructor() {
    private val TAG = "PushHttpManager"
    private val hostnameVerifier: HostnameVerifier = HostnameVerifier { hostname, session ->
        HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
    }
    private var httpClient: OkHttpClient? = null
    private val retrofit: Retrofit
    private val api: PushHttpApi

    /**
     * initClient must run first, because the Retrofit builder reads httpClient with !! and would
     * throw while it is still null.
     */
    init {
        initClient()
        retrofit = Retrofit.Builder()
            .baseUrl(ApiUrls.hostBase)
            .client(httpClient!!)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
        api = retrofit.create(PushHttpApi::class.java)
    }

    private fun initClient() {
        httpClient = OkHttpClient()
        // The timeouts are 30 s to connect and 60 s each for write and read. Host names are
        // checked by delegating to HttpsURLConnection's default verifier.
        httpClient = httpClient!!.newBuilder()
            .hostnameVerifier(hostnameVerifier)
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(PushInterceptor())
            .build()
    }

    /**
     * Callers may pass null; ResultObserver then only logs the outcome.
     */
    interface Callback {
        fun onResult(success: Boolean, result: Any?)
    }

    companion object {

        /**
         * Volatile so that a thread reading a non-null instance outside the lock sees it fully
         * constructed.
         */
        @Volatile
        private var instance: PushHttpManager? = null

        fun getApi(): PushHttpApi {
            return getInstance()!!.api
        }

        fun getInstance(): PushHttpManager? {
            // The outer check avoids the lock once the instance exists. The inner check stops two
            // threads that both saw null from building two instances.
            if (PushHttpManager.instance == null) {
                synchronized(PushHttpManager::class.java) {
                    if (PushHttpManager.instance == null) {
                        PushHttpManager.instance = PushHttpManager()
                    }
                }
            }
            return PushHttpManager.instance
        }

        /**
         * The callback, if any, runs on the main thread. Callers do not keep the returned
         * observer.
         */
        fun <T> sendRequest(apiObservable: Observable<T>, callback: Callback?) {
            apiObservable.subscribeOn( Schedulers.io())
                .unsubscribeOn( Schedulers.io())
                .observeOn( AndroidSchedulers.mainThread())
                .subscribeWith( ResultObserver(callback))

        }

        fun reportStatus(msg: PushStatusRequest, callback: Callback?) {
            // show stays null, so the query omits it, unless the request is marked shown and
            // notifications are enabled; then it is 1.
            var show: Int? = null
            if (msg.isShow() && NotificationUtil.isNotificationEnabled(
                    Tao800Application.getInstance() ,
                    true
                )
            ) {
                show = 1
            }
            val api = getApi().reportPushStatus(
                msg.getPushId(),
                msg.getToken(),
                msg.getSdk(),
                msg.getMessageId(),
                msg.getRid(),
                msg.getPosition(),
                msg.getReportType(), show, msg.getOrder()
            )

            sendRequest(api, callback)
        }

        fun registerDevice(token: String, sdk: String, callback: Callback?) {
            val brand = Build.MANUFACTURER
            val model = Build.MODEL
            // For example, release "10" gives osversion "Android10", with no space.
            val osVersion = ("Android" + Build.VERSION.RELEASE)
            // The role is 1 when getCurrentUser returns null; otherwise it is the current user's
            // roleId. recievemsg is always sent as "1".
            var roleid = 1
            if (Tao800Application.getCurrentUser() != null) {
                val currentUser = Tao800Application.getCurrentUser()
                roleid = currentUser.roleId
            }
            val api = getApi().registerDevice(
                sdk, token, brand,
                model, "1", roleid, osVersion
            )

            sendRequest(api, callback)
        }

        fun markAsRead(id: String, callback: Callback?) {
            val api = getApi().markMessageRead(id)

            sendRequest(api, callback)
        }

        class ResultObserver(private val callback: Callback?) : ApiObserver() {

            override fun onComplete() {
                Log.d("pust-test", "onComplete")
            }

            override fun onError(e: Throwable) {
                Log.d("pust-test", "onError:" + e.toString())
                e.printStackTrace()

                // The callback receives the throwable's text, not the throwable itself.
                callback?.onResult(false, e.toString())
            }

            override fun onNext(o: Any) {
                Log.d("pust-test", "onNext:" + o)
                callback?.onResult(true, o)

            }

        }
    }
}
