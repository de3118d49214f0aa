/*
 * Runs at launch with a blank view. On a new app version it records the version code and opens the
 * permission screen first; otherwise it goes straight to fetching the server hosts. A host
 * response with a non-empty domain is saved as JSON and applied to the server config, and then
 * enterApp reports the launch, routes to home or to the login path, and finishes. Any failure or
 * incomplete response retries the fetch every 10 seconds with no limit; onDestroy disposes the
 * request and removes the pending retry.
 */
package com.fenlezo.qiaoxuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.fenlezo.qiaoxuan.common.activity.BaseContainerViewActivity;
import com.fenlezo.qiaoxuan.common.model.Host;
import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;
import com.fenlezo.qiaoxuan.common.permission.view.PermissionsActivity;
import com.fenlezo.qiaoxuan.model.HostResp;

import unnamed.ApiClient;
import unnamed.DisposableHolder;
import unnamed.ApiObserver;
import unnamed.ReportManager;
import unnamed.ServerConfig;
import unnamed.AppRouter;
import unnamed.PrefStore;
import unnamed.ImProviderClient;
import unnamed.LoginStateListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 启动页，无UI，处理初始化逻辑
 */
public class SplashActivity extends BaseContainerViewActivity {

    /**
     * Holds only the most recently scheduled retry, which is the one onDestroy removes.
     */
    private Runnable retryRunnable;
    private DisposableHolder subscriptions = new DisposableHolder();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));

        if (Tao800Application.getInstance().isVersionChanged()) {
            PrefStore.putInt2("current_app_vison", Tao800Application.getInstance().getVersionCode());
            PermissionsActivity.startWithDefaultPermission(this);
        } else {
            requestHosts();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 66 with result 67 moves on to the host fetch; any other result leaves this
        // activity waiting with no request made.
        if (requestCode == 66 && resultCode == 67) {//权限申请结果
            requestHosts();
        }
    }

    private void enterApp() {
        // 启动应用收集数据
        Tao800Application.postAppTask(new Runnable() {
            @Override
            public void run() {
                ReportManager.report(SplashActivity.this, "r", "n:launch");
                ReportManager.flush();
                Tao800Application.finishStartup();
            }
        });
        // When logged in, home is opened directly and the IM client is notified of login.
        // Otherwise the home deep link is routed (it leads to login first).
        if (Tao800Application.isLoggedIn()) {
            MainActivity.launch(this, 0);
            ImProviderClient.notifyUserLogin();
        } else {
            AppRouter.openUrlWithIntent(this, "qiaoxuan://m.qiaoxuan.com/mid/app/home", null);
        }
        LoginStateListener.getInstance();
        // finish goes through BaseActivity.finish, which may also open home when this activity was
        // started by a deep link with goHomeAfterBack.
        finish();
    }

    private void requestHosts() {
        subscriptions.add(ApiClient.getInstance()
                .fetchHosts()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ApiObserver() {
                    @Override
                    public void onNext(Object o) {
                        onHostsLoaded((HostResp) o);
                    }

                    public void onHostsLoaded(HostResp resp) {
                        // 保存并应用域名
                        if (resp != null && resp.getHosts() != null && !TextUtils.isEmpty(resp.getHosts().getQiaodomain())) {
                            Host host = resp.getHosts();
                            PrefStore.putString2("current_host", new Gson().toJson(host));
                            ServerConfig.applyHost(host);
                            enterApp();
                        } else {
                            scheduleRetry();
                        }
                    }

                    @Override
                    public void onError(Throwable exception) {
                        scheduleRetry();
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    /**
     * 接口请求失败10秒之后重试
     */
    private void scheduleRetry() {
        retryRunnable = () -> requestHosts();
        // 10 * 1000 ms is 10 seconds; the retry runs on BaseActivity's main-looper handler and
        // calls requestHosts again, which may schedule another retry.
        getHandler().postDelayed(retryRunnable, 10 * 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops a result that arrives after destruction from calling enterApp, and
        // removing the callback stops a queued retry from starting a new fetch.
        subscriptions.dispose();
        if(retryRunnable != null){
            getHandler().removeCallbacks(retryRunnable);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
