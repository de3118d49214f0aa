/*
 * Submits a service appraisal through ImHttpManager and reports the outcome to an ImSessionView,
 * wrapping the request in onSessionStart and onSessionEnd. The request runs on an io scheduler,
 * its callbacks run on the Android main thread, and the subscription is added to the inherited
 * helper. Whatever happens, the view gets one boolean through onNetworkChanged: the response's
 * data flag on success, and false otherwise.
 */
package unnamed;

import com.fenlezo.qiaoxuan.common.utils.LogUtil;
import com.fenlezo.qiaoxuan.im.model.resp.AppraiseServiceResp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AppraisePresenter extends ImSessionContract.ImSessionPresenter {

    private ImSessionContract.ImSessionView view;
    
    public AppraisePresenter(ImSessionContract.ImSessionView view){
        this.view = view;
    }
    
    @Override
    public void sendSessionRequest(String userjid1, String userjid2, String comments, String remarks) {
        // The start is signalled before subscribing, so the view sees it even when the request
        // fails at once.
        view.onSessionStart();
        helper.add(ImHttpManager.getInstance().insertUserComments(userjid1, userjid2, comments, remarks)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ApiObserver() {
                    @Override
                    public void onNext(Object value) {
                        handleResponse((AppraiseServiceResp) value);
                    }

                    @Override
                    public void onComplete() {
                        view.onSessionEnd();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error ends the session and then reports false, the same value a
                        // failed or null response produces.
                        view.onSessionEnd();
                        LogUtil.e("IMAppraiseServicePresenter", "接口调取失败 " + e.toString());
                        view.onNetworkChanged(false);
                    }

                    public void handleResponse(AppraiseServiceResp response) {
                        // A null response, or one whose success flag is false, is reported as
                        // false instead of passing its data flag on.
                        if (response != null && response.isSuccess()) {
                            view.onNetworkChanged(response.isData());
                        } else {
                            view.onNetworkChanged(false);
                        }
                    }
                }));
    }

    @Override
    public void startSession() {
        // Unlike release, this keeps the view reference, so later callbacks can still reach the
        // view.
        super.release();
    }

    @Override
    public void release() {
        super.release();
        // The view reference is cleared only after the base release has run.
        view = null;
    }
}
