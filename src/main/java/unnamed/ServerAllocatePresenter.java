/*
 * Requests a service allocation for a contact and reports the outcome to a view. The request
 * carries the current user's jid and token from XmppManager. A reply whose allocation info has
 * status "success" goes to onAllocationLoaded with that info and the contact. An unsuccessful
 * reply and an error both fall back to onContactSelected with the same contact.
 */
package unnamed;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import com.fenlezo.qiaoxuan.im.domain.MessageContact;
import com.fenlezo.qiaoxuan.im.model.resp.ServerAllocationResp;

public class ServerAllocatePresenter extends ServerAllocationContract.ServerAllocationPresenter {
    /**
     * Set by the constructor and never cleared in this class; used from main-thread callbacks.
     */
    private ServerAllocationContract.ServerAllocationView view;

    public ServerAllocatePresenter(ServerAllocationContract.ServerAllocationView view) {
        this.view = view;
    }


    @Override
    public void requestAllocation(String category, String id, String type, MessageContact contact) {
        helper.add(ImHttpManager.getInstance()
                .allocateServer(category, XmppManager.getInstance().getJid(), id, type,
                        XmppManager.getInstance().getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<ServerAllocationResp>() {

                    @Override
                    public void onNext(ServerAllocationResp serverAllocationResp) {
                        handleResponse(serverAllocationResp);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error takes the same fallback as an unsuccessful reply, so the caller
                        // still receives the contact.
                        view.onContactSelected(contact);
                    }

                    public void handleResponse(ServerAllocationResp serverAllocationResp) {

                        // All five checks must pass; a successful reply whose allocation status is
                        // null or anything other than exactly "success" falls through to
                        // onContactSelected.
                        if (serverAllocationResp != null
                                && serverAllocationResp.isSuccess()
                                && serverAllocationResp.getData() != null

                                && serverAllocationResp.getData().getServedallocationInfo() != null
                                && "success".equals(serverAllocationResp.getData().getServedallocationInfo().getStatus())) {

                            view.onAllocationLoaded(serverAllocationResp.getData().getServedallocationInfo(), contact);
                        } else {
                            view.onContactSelected(contact);
                        }
                    }
                }));
    }
}
