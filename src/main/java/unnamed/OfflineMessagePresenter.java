/*
 * Sends three HTTP requests for an offline-message screen and reports results to a view. Each
 * request runs on the IO scheduler, delivers on the Android main thread, and registers its
 * DisposableObserver with the inherited helper. Failures in all three are only printed, with no
 * view callback. Only queryOfflineCount and sendOfflineMessage call the view, and each only when
 * the reply is non-null, successful and carries data.
 */
package unnamed;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import com.google.gson.JsonObject;
import com.fenlezo.qiaoxuan.im.domain.MessageContact;
import com.fenlezo.qiaoxuan.im.model.resp.OfflineMsgCountResp;
import com.fenlezo.qiaoxuan.im.model.resp.ShifServerResp;

public class OfflineMessagePresenter extends OfflineMsgContract.OfflineMsgPresenter {

    /**
     * Set by the constructor and cleared by release; the observers below read it on the main
     * thread.
     */
    private OfflineMsgContract.OfflineMsgView view;

    public OfflineMessagePresenter(OfflineMsgContract.OfflineMsgView view) {
        this.view = view;
    }

    @Override
    public void release() {
        // Superclass cleanup runs first, then the view reference is dropped so this presenter
        // stops holding the screen.
        super.release();
        this.view = null;
    }

    @Override
    public void queryOfflineCount(String jid) {
        // Fetches the offline count for jid; a reply that is null, unsuccessful or has null data
        // makes no view call, so the view keeps what it showed before.
        helper.add(
                ImHttpManager.getInstance().fetchOfflineMessageCount(jid)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<OfflineMsgCountResp>() {

                            @Override
                            public void onNext(OfflineMsgCountResp countResp) {
                                handleResponse(countResp);
                            }

                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // The error is printed and the view is not told.
                                e.printStackTrace();
                            }

                            public void handleResponse(OfflineMsgCountResp resp) {
                                if (resp != null && resp.isSuccess() && resp.getData() != null) {
                                    view.showOfflineCount(resp.getData());
                                }
                            }
                        }));
    }


    @Override
    public void sendOfflineMessage(String shopNo, String sessionId, String serverId, String coustmerJid,
                                   String rcsUuid, String shopName, MessageContact contact) {
        // Only shopNo, sessionId, serverId, the customer jid and rcsUuid go into the request;
        // shopName and contact are captured for the callback, which passes them to
        // onOfflineMessage together with the customer jid and serverId.
        helper.add(
                ImHttpManager.getInstance()
                        .shiftServerRelation(shopNo, sessionId, serverId, coustmerJid, rcsUuid)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<ShifServerResp>() {

                            @Override
                            public void onNext(ShifServerResp shifServerResp) {
                                handleResponse(shifServerResp);
                            }

                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                            }

                            public void handleResponse(ShifServerResp shifServerResp) {
                                if (shifServerResp != null && shifServerResp.isSuccess() && shifServerResp.getData() != null) {
                                    // The status is compared literally with "success", so any
                                    // other spelling or a null status skips the callback.
                                    if ("success".equals(shifServerResp.getData().getStatus())) {
                                        view.onOfflineMessage(coustmerJid, serverId, shopName, contact);
                                    }
                                }
                            }
                        })
        );
    }

    @Override
    public void queryOfflineMessages(String shopNo, String sessionId, final String type) {
        // Sends shopNo, sessionId and type to trackEvent; the JsonObject reply goes to an empty
        // handler, so the request itself and a printed stack trace on failure are the only
        // effects.
        helper.add(
                ImHttpManager.getInstance()
                        .trackEvent(shopNo, sessionId, type)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<JsonObject>() {

                            @Override
                            public void onNext(JsonObject jsonObject) {
                                handleResponse(jsonObject);
                            }

                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                            }

                            public void handleResponse(JsonObject trackResp) {

                            }
                        })
        );
    }

}
