/*
 * Drives a server-status view through two requests, each carrying the current jid and token from
 * XmppManager. requestServer loads one server's info and shows it or an empty state.
 * allocateServer asks for an allocation and uses isSwitched to pick the view calls:
 * showAllocationDetail or retryLoad when set, showAllocation or showError when not. Allocation
 * errors for category "2" are retried by calling allocateServer again while retryCount lasts.
 */
package unnamed;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import android.text.TextUtils;

import com.fenlezo.qiaoxuan.im.model.resp.ServerAllocationResp;
import com.fenlezo.qiaoxuan.im.model.resp.ServerResp;
import com.fenlezo.qiaoxuan.im.presenter.IMBasePresenter;

public class ServerRequestPresenter extends IMBasePresenter {

    private ServerStatusContract.ServerStatusView view;
    /**
     * Shared by every allocateServer call on this presenter and never reset, so at most two
     * retries happen in its lifetime; three errors in a row go 2 to 1 with a retry, 1 to 0 with a
     * retry, then the third shows the failure.
     */
    private int retryCount = 2;

    public ServerRequestPresenter(ServerStatusContract.ServerStatusView view) {
        this.view = view;
    }

    /**
     * Loading is shown first and hidden in both handleResponse and onError, so either outcome
     * clears it.
     */
    public void requestServer(String serverId) {
        view.showLoading();
        helper.add(ImHttpManager.getInstance()
                .fetchServerInfo(serverId, XmppManager.getInstance().getJid(), XmppManager.getInstance().getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<ServerResp>() {

                    @Override
                    public void onNext(ServerResp serverResp) {
                        handleResponse(serverResp);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        view.showEmpty();
                    }

                    public void handleResponse(ServerResp serverResp) {
                        view.hideLoading();
                        if (serverResp != null
                                && serverResp.isSuccess()
                                && serverResp.getData() != null) {
                            view.showServerInfo(serverResp.getData());
                        } else {
                            view.showEmpty();
                        }
                    }
                }));
    }


    public void allocateServer(String category, String id, String type, boolean isSwitched) {
        view.showLoading();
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
                        // category 2 is retried while retries remain
                        if (TextUtils.equals(category, String.valueOf(2)) && retryCount > 0) {
                            retryCount--;
                            // Each retry is a fresh call that shows loading again and adds a new
                            // observer to helper, with the same arguments.
                            allocateServer(category, id, type, isSwitched);
                        } else {
                            view.hideLoading();
                            // After retries run out, or for any other category, isSwitched selects
                            // retryLoad over showError.
                            if (isSwitched) {
                                view.retryLoad();
                            } else {
                                view.showError();
                            }
                        }
                    }

                    // Unlike errors, an unsuccessful reply is never retried, whatever the
                    // category.
                    public void handleResponse(ServerAllocationResp serverResp) {
                        view.hideLoading();
                        if (serverResp != null
                                && serverResp.isSuccess()
                                && serverResp.getData() != null) {
                            if (isSwitched) {
                                view.showAllocationDetail(serverResp.getData());
                            } else {
                                view.showAllocation(serverResp.getData());
                            }
                        } else {
                            if (isSwitched) {
                                view.retryLoad();
                            } else {
                                view.showError();
                            }
                        }
                    }
                }));
    }
}
