/*
 * Static holder for the server host names used to build request URLs. The static initializer reads
 * the last saved Host as JSON from the current_host preference, parses it with Gson and copies its
 * fields in. With no saved value, or on a parse error, the fields stay null until applyHost is
 * called.
 */
package unnamed;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.fenlezo.qiaoxuan.common.model.Host;

public class ServerConfig {
    public static String imAppHost;
    public static String imHost;
    public static String mobileHost;
    public static String outHost;
    public static String qiaoDomain;
    public static String qiaoxuanVip;
    public static String timHost;

    static {
        String json = PrefStore.getString2("current_host");
        if (!TextUtils.isEmpty(json)) {
            try {
                applyHost(new Gson().fromJson(json, Host.class));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Overwrites all seven fields together; readers such as ReportQueue pick up the new host on
     * their next request.
     */
    public static void applyHost(Host host) {
        qiaoDomain = host.getQiaodomain();
        qiaoxuanVip = host.getQiaoxuanvip();
        mobileHost = host.getMqiaoxuan();
        outHost = host.getOutqiaoxuan();
        imAppHost = host.getImappqiaoxuan();
        timHost = host.getTimqiaoxuan();
        imHost = host.getImqiaoxuan();
    }
}
