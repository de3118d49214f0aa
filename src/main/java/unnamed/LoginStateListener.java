/*
 * Relays login and logout events from the default EventBus to UserLoginReceiver broadcasts,
 * through one lazily built instance.
 */
package unnamed;

import com.fenlezo.qiaoxuan.im.core.UserLoginReceiver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description：登录状态监听回调
 */
public class LoginStateListener {

    private static LoginStateListener instance;

    /**
     * The inner null check stops two threads that both saw null from each constructing, and so
     * each registering, an instance.
     */
    public static LoginStateListener getInstance() {
        if (instance == null) {
            synchronized (LoginStateListener.class) {
                if (instance == null) {
                    instance = new LoginStateListener();
                }
            }
        }
        return instance;
    }

    private LoginStateListener() {
        EventBus.getDefault().register(this);
    }

    /**
     * ThreadMode.MAIN runs both handlers on the main thread, whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLogin(LoginEvent event) {
        UserLoginReceiver.sendLoginBroadcast();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLogout(LogoutEvent event) {
        UserLoginReceiver.sendLogoutBroadcast();
    }

    /**
     * Unregisters before clearing the instance, so the dropped object gets no more events; the
     * next getInstance call builds and registers a fresh one.
     */
    public void release() {
        EventBus.getDefault().unregister(this);
        instance = null;
    }
}
