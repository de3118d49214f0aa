/*
 * Requests a new service allocation and reports the outcome through ServerAllocationCallback
 * instead of a view. The request carries the jid and token from XmppManager and delivers on the
 * main thread. A successful reply is split on the allocation info's status: "success" hands the
 * server name and the data to onServerAllocated, and any other status is mapped by its station
 * number to the callback methods. A null or unsuccessful reply, or an error, calls
 * onAllocateFailed.
 */
package unnamed;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import com.fenlezo.qiaoxuan.im.model.resp.ServerAllocationResp;
import com.fenlezo.qiaoxuan.im.presenter.IMBasePresenter;

public class ServerSwitchPresenter extends IMBasePresenter {

    /**
     * Set once by the constructor; every outcome is reported through it.
     */
    private ServerAllocationCallback callback;

    public ServerSwitchPresenter(ServerAllocationCallback callback) {
        this.callback = callback;
    }

    public void requestServerSwitch(String category, String id, String type) {

        helper.add(ImHttpManager.getInstance()
                .allocateServer(category, XmppManager.getInstance().getJid(), id, type,
                        XmppManager.getInstance().getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<ServerAllocationResp>() {

                    @Override
                    public void onNext(ServerAllocationResp serverResp) {
                        handleResponse(serverResp);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onAllocateFailed();
                    }

                    public void handleResponse(ServerAllocationResp serverResp) {
                        if (serverResp != null
                                && serverResp.isSuccess()
                                && serverResp.getData() != null
                        ) {

                            ServerAllocationResp.DataBean.ServedallocationInfoBean info = serverResp.getData().getServedallocationInfo();
                            if ("success".equals(info.getStatus())) {
                                ServerAllocationResp.DataBean resp;
                                resp = serverResp.getData();
                                // The info's server field is what onServerAllocated receives as
                                // its id argument.
                                String sname = info.getServer();
                                callback.onServerAllocated(sname, resp);
                                callback.onAllocateFailed();

                            } else {

                                // Station -1 goes to onAllocateFailed; 0 goes to onQueueing
                                // followed by onUnavailable; -2 and every unlisted value go to
                                // onUnavailable.
                                int station = info.getStation();
                                switch (station) {
                                    case -2:
                                        callback.onUnavailable();
                                        break;
                                    case -1:
                                        callback.onAllocateFailed();
                                        break;
                                    case 0:
                                        callback.onQueueing();
                                        callback.onUnavailable();
                                        break;
                                    default:
                                        callback.onUnavailable();
                                        break;
                                }

                            }

                        } else {

                            callback.onAllocateFailed();
                        }
                    }
                }));
    }

    /**
     * Outcome callbacks, all invoked on the Android main thread because of observeOn; one reply
     * can trigger more than one of them.
     */
    public interface ServerAllocationCallback {
        void onServerAllocated(String id, ServerAllocationResp.DataBean resp);

        void onQueueing();

        void onUnavailable();

        void onAllocateFailed();
    }
}
