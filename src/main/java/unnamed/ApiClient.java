package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;
import com.fenlezo.qiaoxuan.model.HostResp;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Rx requests of the start screen. The hosts request is the app's first one: its address is the
 * manifest meta-data hosts_url, and it carries the User-Agent but no cookies, since the cookie
 * domain (RequestParams.COOKIE_DOMAIN) is only known from its reply.
 */
public class ApiClient {

    private static volatile ApiClient instance;

    private final String hostsUrl;
    private final Api api;

    interface Api {
        @GET
        Observable<HostResp> fetchHosts(@Url String url);
    }

    private ApiClient() {
        hostsUrl = readHostsUrl();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request().newBuilder()
                                .header("User-Agent", AppUtils.getUserAgent())
                                .build();
                        return chain.proceed(request);
                    }
                })
                .build();
        api = new Retrofit.Builder()
                .baseUrl(HttpUrl.get(hostsUrl).resolve("/"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(Api.class);
    }

    /** The manifest's meta-data hosts_url, the one setting that points the app at its backend. */
    private static String readHostsUrl() {
        Context context = Tao800Application.getAppContext();
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("hosts_url");
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * GET hosts_url, replying {"hosts":{"qiaodomain":..,"mqiaoxuan":..,...}}. An HTTP error or an
     * unreadable body reaches onError.
     */
    public Observable<HostResp> fetchHosts() {
        return api.fetchHosts(hostsUrl);
    }
}
