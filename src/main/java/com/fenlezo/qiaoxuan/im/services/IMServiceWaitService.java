/*
 * Keeps asking a ServerSwitchPresenter for a customer-service allocation for one group and turns
 * its callbacks into toasts. onStartCommand copies the intent extras into an OrderContext, saves
 * the group id in preferences and posts the first request on a main-thread handler. onUnavailable
 * reposts that request after five seconds, onQueueing shows the queue toast once per start,
 * onServerAllocated shows the allocation toast with the channel id, and onAllocateFailed stops the
 * service. The allocator is created in onCreate and released on failure and on destroy, after
 * pending retries are removed.
 */
package com.fenlezo.qiaoxuan.im.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;

import com.fenlezo.qiaoxuan.common.utils.LogUtil;
import com.fenlezo.qiaoxuan.im.domain.SaleBeforeDealInfo;
import com.fenlezo.qiaoxuan.im.model.resp.NewOrderResp;
import com.fenlezo.qiaoxuan.im.model.resp.ServerAllocationResp;
import com.fenlezo.qiaoxuan.im.model.resp.ServerResp;

import unnamed.IMWaitToastHelper;
import unnamed.OrderContext;
import unnamed.PrefStore;
import unnamed.ServerSwitchPresenter;

/**
 * 客服排队结束后弹toast提示
 */

public class IMServiceWaitService extends Service implements ServerSwitchPresenter.ServerAllocationCallback {

    /**
     * Replaced from the extras on each start, falling back to "1"; a start with a null intent
     * keeps the previous value.
     */
    private String groupId = "";

    public IMServiceWaitService() {

    }

    private OrderContext waitParams = new OrderContext();
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set on every start command and cleared by the first onQueueing, so the queue toast (type 1)
     * appears once per start.
     */
    private boolean waiting = false;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.i("IMWait", "onCreate");

        //服务器资源分配的对象
        allocator = new ServerSwitchPresenter(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent skips this block, so waitParams and groupId from the previous start are
        // reused.
        if (intent != null) {
            Bundle args = intent.getExtras();
            String consultId = args.getString("extra_lostLineMessageContact", null);
            groupId = args.getString("extra_group_id", "1");
            NewOrderResp.OrderInfo orderInfo = (NewOrderResp.OrderInfo) args.getSerializable("extra_orderInfo");
            int chatFor = args.getInt("extra_chatfor", 4);
            SaleBeforeDealInfo saleBeforeDeal = (SaleBeforeDealInfo) args.getSerializable("extra_deal_salebefore");
            String token = args.getString("im_channel", null);

            waitParams.setToken(consultId);
            waitParams.setType(groupId);
            waitParams.setOrderInfo(orderInfo);
            waitParams.setStatus(chatFor);
            waitParams.setSaleInfo(saleBeforeDeal);
            // Allocation data is cleared so a result from an earlier start is not carried into
            // this wait.
            waitParams.setAllocationData(null);
            waitParams.setRemark(token);
        }

        Log.i("IMWait", "onStartCommand mGroupId =" + groupId);
        PrefStore.putString2("im_service_wait_groupid", groupId);

        //标志等待服务器资源分配的状态初始化
        waiting = true;
        //开始请求服务器资源分配
        handler.post(allocationRequest);
        // Returns the default start mode of Service.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pending retries are removed before the allocator is released, so no request is posted to
        // a released presenter.
        handler.removeCallbacks(allocationRequest);
        allocator.release();
        Log.i("IMWait", "onDestroy");
    }

    @Override
    public void onQueueing() {
        if (waiting) {
            waiting = false;
            IMWaitToastHelper.showWaitToast(getApplication(), 1, waitParams, null);
        }
    }

    @Override
    public void onServerAllocated(String channelId, ServerAllocationResp.DataBean dataBean) {
        // The allocation is stored in waitParams first so the type 2 toast can read it along with
        // the channel id.
        waitParams.setAllocationData(dataBean);
        IMWaitToastHelper.showWaitToast(getApplication(), 2, waitParams, channelId);
    }

    //5秒后重新请求服务器资源分配
    @Override
    public void onUnavailable() {
        handler.postDelayed(allocationRequest, 5000);
    }


    private ServerSwitchPresenter allocator;
    //请求服务器资源分配
    private Runnable allocationRequest = new Runnable() {
        @Override
        public void run() {
            LogUtil.d("IMWait", "http request serviceAllocation");
            allocator.requestServerSwitch(String.valueOf(3), null, groupId);
        }
    };

    @Override
    public void onAllocateFailed() {
        stopSelf();
        handler.removeCallbacks(allocationRequest);
        allocator.release();
        LogUtil.d("IMWait", "exitWait");
    }

}
