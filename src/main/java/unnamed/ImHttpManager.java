/*
 * Builds and holds the HTTP layer for the IM features: one OkHttpClient shared by two Retrofit
 * instances on the IM base URL, one adapting calls to RxJava2 Observables and one to coroutines.
 * ImApi declares the endpoints. Relative paths resolve against the base URL, while paths written
 * as an absolute URL with a {host} parameter replace it, with the host read from ServerConfig on
 * each wrapper call. The public wrapper methods fill in those hosts and defaults and return the
 * Retrofit Observables, so nothing is sent until a caller subscribes. Callers reach everything
 * through the getInstance singleton.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.fenlezo.qiaoxuan.im.config.UrlConstant;
import com.fenlezo.qiaoxuan.im.model.resp.AppraiseServiceResp;
import com.fenlezo.qiaoxuan.im.model.resp.DealResp;
import com.fenlezo.qiaoxuan.im.model.resp.NewOrderInfoResp;
import com.fenlezo.qiaoxuan.im.model.resp.NewOrderResp;
import com.fenlezo.qiaoxuan.im.model.resp.OfflineMsgCountResp;
import com.fenlezo.qiaoxuan.im.model.resp.PinDealResp;
import com.fenlezo.qiaoxuan.im.model.resp.ServerAllocationResp;
import com.fenlezo.qiaoxuan.im.model.resp.ServerResp;
import com.fenlezo.qiaoxuan.im.model.resp.ShifServerResp;
import com.fenlezo.qiaoxuan.im.model.resp.UpdateUserSourceResp;
import com.fenlezo.qiaoxuan.im.model.resp.XmppMessageResp;
import com.fenlezo.qiaoxuan.im.model.resp.XmppResp;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory;

import io.reactivex.Observable;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class ImHttpManager {
    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile ImHttpManager instance = null;
    private final String tag = "IMHttpManager";
    private OkHttpClient client;
    private Retrofit retrofit;
    /**
     * The RxJava2-adapted API, used by every wrapper method below.
     */
    private ImApi imApi;
    private IMApi secondaryApi;

    /**
     * 证书
     */
    private HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * The constructor builds the client and both APIs, so getInstance never returns an instance
     * whose APIs are unset.
     */
    private ImHttpManager() {
        initServices();
    }

    public static ImHttpManager getInstance() {
        // The first check skips locking once the instance exists. The second check, made under the
        // class lock, stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (ImHttpManager.class) {
                if (instance == null) {
                    instance = new ImHttpManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each call rebuilds the client and replaces retrofit, imApi and secondaryApi, then returns
     * the RxJava2 API.
     */
    public ImApi initServices() {
        createClient();
        // The RxJava2 adapter makes ImApi methods return Observables, and Gson converts response
        // bodies to the declared types.
        retrofit = new Retrofit.Builder()
                .baseUrl(UrlConstant.IM_BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        imApi = retrofit.create(ImApi.class);
        // Same base URL, client and converter as imApi. Only the call adapter (coroutines) differs, so the
        // return types declared in IMApi are adapted by that factory instead.
        secondaryApi = new Retrofit.Builder()
                .baseUrl(UrlConstant.IM_BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(CoroutineCallAdapterFactory.create())
                .build()
                .create(IMApi.class);
        return imApi;
    }

    private void createClient() {
        // Starts from a default client and derives the configured one from its builder; only the
        // derived client is kept.
        client = new OkHttpClient();
        // Connections time out after 30 seconds, and reads and writes after 60. Application
        // interceptors run in the order they are added, so the HTTP logger sees the request after
        // LoggingInterceptor has added its version parameter and headers.
        client = client.newBuilder()
                .hostnameVerifier(hostnameVerifier)
                .sslSocketFactory(SslSocketFactories.createSocketFactory(null, null, null))
                .connectTimeout(30, TimeUnit.SECONDS)//连接超时
                .writeTimeout(60, TimeUnit.SECONDS)//写时间超时
                .readTimeout(60, TimeUnit.SECONDS)//读取时间超时
                .addInterceptor(new LoggingInterceptor())
                .addInterceptor(new HttpLoggingInterceptor()
                        .setLevel(HttpLoggingInterceptor.Level.BASIC)).build();
    }

    /**
     * Returns the coroutine-adapted API built in initServices; it is set by the time the
     * constructor returns.
     */
    public IMApi getSecondaryApi() {
        return secondaryApi;
    }

    /**
     * Methods marked FormUrlEncoded send their Field values as a form body, and the others send
     * Query values in the URL. Retrofit leaves out a null Field or Query value instead of sending
     * it. Paths that begin with an absolute {host} URL bypass the IM base URL.
     */
    public interface ImApi {
        // 登录
        @FormUrlEncoded
        @POST(value = "im/thrift/loginUserAndGetInfo")
        Observable<Response<XmppResp>> loginAndGetInfo(@Field(value = "dynamicConfigKeys") String dynamicConfigKeys);

        // 获取店铺信息
        @FormUrlEncoded
        @POST(value = "im/user/getServerInfo")
        Observable<ServerResp> fetchServerInfo(@Field(value = "serverJid") String serverJid,
                                               @Field(value = "servedJid") String servedJid, @Field(value = "im_token") String imToken);

        // 服务分配
        @FormUrlEncoded
        @POST(value = "im/allocation/servedallocationAndGetInfo")
        Observable<ServerAllocationResp> allocateServer(@Field(value = "idType") String idType,
                                                        @Field(value = "servedJid") String servedJid,
                                                        @Field(value = "serverJid") String serverJid,
                                                        @Field(value = "busUid") String busUid, @Field(value = "im_token") String im_token);

        // 团购
        @GET(value = "https://{host}/pin_api/products/{zid}/static_info.json")
        Observable<Response<PinDealResp>> fetchPinDeal(@Path(value = "host") String host, @Path(value = "zid") String zid, @Query(value = "version") String version);

        // 服务转接
        @FormUrlEncoded
        @POST(value = "im/shift/shiftserverelation")
        Observable<ShifServerResp> shiftServerRelation(@Field(value = "serverJid") String serverJid,
                                                       @Field(value = "servedJid") String servedJid,
                                                       @Field(value = "busUid") String busUid,
                                                       @Field(value = "newServerJid") String newServerJid,
                                                       @Field(value = "idType") String idType);

        // deals
        @GET(value = "https://{host}/deals_n_api/wl/im/deals")
        Observable<Response<DealResp>> fetchDeals(@Path(value = "host") String host, @Query(value = "ids") String ids, @Query(value = "version") String version, @Query(value = "zids") String zids);

        // 订单详情
        @GET(value = "https://{host}/api/trade/order/detail")
        Observable<NewOrderInfoResp> fetchOrderDetail(@Path(value = "host") String host, @Query(value = "orderId") String orderId);

        // 订单列表
        @GET(value = "https://{host}/api/trade/order/list")
        Observable<NewOrderResp> fetchOrderList(@Path(value = "host") String host,
                                                @Query(value = "pageNo") Integer pageNo, @Query(value = "pageSize") Integer pageSize,
                                                @Query(value = "type") Integer type, @Query(value = "orderState") Integer orderState);

        /**
         * Posts the group-message query as a form. The wrappers below can pass null begin and end
         * times, which are then left out of the form.
         */
        @FormUrlEncoded
        @POST(value = "im/chatMessage/queryGroupMessage")
        Observable<XmppMessageResp> queryGroupMessages(@Field(value = "userjid") String userJid,
                                                       @Field(value = "beginTime") String beginTime,
                                                       @Field(value = "endTime") String endTime,
                                                       @Field(value = "maxRow") Integer maxRow,
                                                       @Field(value = "isReverse") Boolean isReverse,
                                                       @Field(value = "api-version") String apiVersion,
                                                       @Field(value = "im_token") String im_token,
                                                       @Field(value = "groupId") String groupId,
                                                       @Field(value = "idtype") Integer idType);

        // 更新用户来源
        @GET(value = "im/user/updateUserSource")
        Observable<UpdateUserSourceResp> updateUserSource(@Query(value = "userjid") String userJid,
                                                          @Query(value = "link") String link,
                                                          @Query(value = "productid") String productId,
                                                          @Query(value = "channel") String channel,
                                                          @Query(value = "sellerjid") String sellerJid,
                                                          @Query(value = "orderid") String orderId);

        // 咨询列表
        @GET(value = "https://{host}/api/consult")
        Observable<JsonArray> fetchConsult(@Path(value = "host") String host);

        // 离线消息
        @FormUrlEncoded
        @POST(value = "https://{host}/im_uniform_usercenter_web/im/chatMessage/v3/offlineMessageCount")
        Observable<OfflineMsgCountResp> fetchOfflineMessageCount(@Path(value = "host") String host,
                                                                 @Field(value = "userjid") String userJid);

        // 打点
        @GET(value = "http://analysis.dealimg.example/v1/global/img/b.gif")
        Observable<JsonObject> trackEvent(@Query(value = "event") String event,
                                          @Query(value = "http-header") String httpHeader,
                                          @Query(value = "param") String param);

        // 评价客服接口
        @FormUrlEncoded
        @POST(value = "im/statistics/insertUserComments")
        Observable<AppraiseServiceResp> insertUserComments(@Field(value = "userjid1") String userjid1,
                                                           @Field(value = "userjid2") String userjid2,
                                                           @Field(value = "comments") String comments,
                                                           @Field(value = "remarks") String remarks);
    }

    /**
     * The deals and pin-deal calls put ServerConfig.mobileHost into {host} at call time and send
     * version as a query value.
     */
    public Observable<Response<DealResp>> fetchDeals(String ids, String version, String zids) {
        return imApi.fetchDeals(ServerConfig.mobileHost, ids, version, zids);
    }

    public Observable<Response<PinDealResp>> fetchPinDeal(String zid, String version) {
        return imApi.fetchPinDeal(ServerConfig.mobileHost, zid, version);
    }

    /**
     * Login uses a relative path, so it goes to the IM base URL. The same holds for server info,
     * allocation, group messages, transfer, user source and appraisal.
     */
    public Observable<Response<XmppResp>> loginAndGetInfo(String dynamicConfigKeys) {
        return imApi.loginAndGetInfo(dynamicConfigKeys);
    }

    public Observable<ServerResp> fetchServerInfo(String serverJid, String servedJid, String imToken) {
        return imApi.fetchServerInfo(serverJid, servedJid, imToken);
    }

    public Observable<ServerAllocationResp> allocateServer(String idType,
                                                           String servedJid, String serverJid, String busUid, String imToken) {
        return imApi.allocateServer(idType, servedJid, serverJid, busUid, imToken);
    }

    /**
     * Passes its arguments through unchanged; maxRow and isReverse are boxed into the Integer and
     * Boolean parameters.
     */
    public Observable<XmppMessageResp> queryGroupMessages(String userJid, String beginTime, String endTime, int maxRow, boolean isReverse, String apiVersion,
                                                          String imToken, String groupId, int idType) {
        return imApi.queryGroupMessages(userJid, beginTime, endTime, maxRow, isReverse, apiVersion, imToken, groupId, idType);
    }

    /**
     * Fixes idtype at 3 and ignores flag and str. For example, ChatPresenter's call sends maxRow
     * 10, isReverse true and apiVersion "0", and its null begin and end times are dropped from the
     * form.
     */
    public Observable<XmppMessageResp> queryGroupMessagesDefault(boolean flag, String str, String userJid, String beginTime, String endTime, int maxRow, boolean isReverse, String apiVersion,
                                                                 String imToken, String groupId) {
        return queryGroupMessages(userJid, beginTime, endTime, maxRow, isReverse, apiVersion, imToken, groupId, 3);
    }


    /**
     * ServerConfig.mobileHost is read on each call to fill {host}, so a changed value applies from
     * the next request.
     */
    public Observable<NewOrderInfoResp> fetchOrderDetail(String orderId) {
        return imApi.fetchOrderDetail(ServerConfig.mobileHost, orderId);
    }

    /**
     * Posts the appraisal form to the IM base URL.
     */
    public Observable<AppraiseServiceResp> insertUserComments(String userjid1,
                                                              String userjid2, String comments, String remarks) {
        return imApi.insertUserComments(userjid1, userjid2, comments, remarks);
    }

    /**
     * Returns the consult list as a raw Gson JsonArray, with no typed conversion.
     */
    public Observable<JsonArray> fetchConsult() {
        return imApi.fetchConsult(ServerConfig.mobileHost);
    }

    public Observable<ShifServerResp> shiftServerRelation(String severJid, String servedJid,
                                                          String busUid, String newServerJid, String idType) {
        return imApi.shiftServerRelation(severJid, servedJid, busUid, newServerJid, idType);
    }

    public Observable<UpdateUserSourceResp> updateUserSource(String userJid, String link,
                                                             String productId, String channel, String sellerJid, String orderId) {
        return imApi.updateUserSource(userJid, link, productId, channel, sellerJid, orderId);
    }

    public Observable<OfflineMsgCountResp> fetchOfflineMessageCount(String userJid) {
        // The host is read from ServerConfig.imAppHost on each call, as with the order endpoints.
        return imApi.fetchOfflineMessageCount(ServerConfig.imAppHost, userJid);
    }

    /**
     * Sends the event to a fixed absolute URL, so neither the base URL nor any ServerConfig host
     * applies, and the reply is read as a raw JsonObject.
     */
    public Observable<JsonObject> trackEvent(String event, String httpHeader, String param) {
        return imApi.trackEvent(event, httpHeader, param);
    }

    /**
     * Always asks for orderState 0 and passes pageNo, pageSize and type through unchanged.
     */
    public Observable<NewOrderResp> fetchOrders(int pageNo, int pageSize, int type) {
        return imApi.fetchOrderList(ServerConfig.mobileHost, pageNo, pageSize, type, 0);
    }
}
