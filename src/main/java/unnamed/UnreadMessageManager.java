package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;

import org.greenrobot.eventbus.EventBus;

/**
 * 消息中心未读数：从消息组列表（ApiUrls.groupListUrl，results[].unreadcounts）求和并缓存，
 * 数值变化时发CountHolder事件，订阅的页面再来取数刷新角标。未登录时为0。
 */
public class UnreadMessageManager {
    private static UnreadMessageManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int cachedCount = 0;
    private volatile boolean loaded = false;

    public interface UnreadCallback {
        void onUnreadCount(int count);
    }

    public static synchronized UnreadMessageManager getInstance() {
        if (instance == null) {
            instance = new UnreadMessageManager();
        }
        return instance;
    }

    /**
     * 返回缓存的未读数，并重新请求一次：新打开的首页（也可能换了用户）总会收到CountHolder事件。
     */
    public int getCachedUnreadCount() {
        loaded = false;
        requestUnreadCount(null);
        return cachedCount;
    }

    /**
     * 取最新未读数，在主线程回调；请求失败时回调缓存值。
     */
    public void requestUnreadCount(final UnreadCallback callback) {
        if (!Tao800Application.isLoggedIn()) {
            updateCount(0);
            deliver(callback, 0);
            return;
        }
        NetworkWorker.getInstance().getAsync(ApiUrls.groupListUrl, new NetworkWorker.ResultCallback() {
            @Override
            public void onResult(int statusCode, String response) {
                if (statusCode == 200 && !TextUtils.isEmpty(response)) {
                    updateCount(parseCount(response));
                }
                deliver(callback, cachedCount);
            }
        });
    }

    private int parseCount(String response) {
        JsonArrayWrapper groups = new JsonObjectWrapper(response).getArrayOrEmpty("results");
        int total = 0;
        for (int i = 0; i < groups.size(); i++) {
            total += groups.getObjectOrEmpty(i).getIntOrZero("unreadcounts");
        }
        return total;
    }

    private void updateCount(int count) {
        boolean changed = !loaded || count != cachedCount;
        cachedCount = count;
        loaded = true;
        if (changed) {
            EventBus.getDefault().post(new CountHolder(count));
        }
    }

    private void deliver(final UnreadCallback callback, final int count) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onUnreadCount(count);
            }
        });
    }
}
