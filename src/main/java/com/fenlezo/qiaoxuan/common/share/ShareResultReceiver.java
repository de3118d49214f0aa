/*
 * A broadcast receiver that turns the two share-result broadcast actions into calls on a single
 * ResultCallback. The caller registers it on a context, sets the callback, and unregisters it on
 * the same context when done.
 */
package com.fenlezo.qiaoxuan.common.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 分享结果接收者。
 */
public class ShareResultReceiver extends BroadcastReceiver {

    private ResultCallback callback;

    public void register(Context activity) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("app_share_success_flag");
        intentFilter.addAction("app_share_failed_flag");
        activity.registerReceiver(this, intentFilter);
    }

    public void unregister(Context activity) {
        // Must be paired with a prior register on the same context; Android throws
        // IllegalArgumentException for a receiver that is not registered.
        activity.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions, and either action while no callback is set, are dropped silently.
        if ("app_share_success_flag".equals(intent.getAction())) {
            if (callback != null) {
                callback.shareSuccess();
            }
        } else if ("app_share_failed_flag".equals(intent.getAction())) {
            if (callback != null) {
                callback.shareFailed();
            }
        }
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * 分享结果回调接口。
     */
    public interface ResultCallback {

        void shareSuccess();

        void shareFailed();

    }

}
