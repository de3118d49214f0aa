/*
 * Loads a product's deal or pin deal and, when no XMPP login info is cached, the seller XMPP info
 * in the same request, then hands them to a view. The deal methods report to view and
 * loadSellerInfo to sellerView; each constructor sets only one of them. Each loader nulls the
 * response fields it fills, subscribes on the IO scheduler, keeps Retrofit response bodies by type
 * in onNext, and chooses in onComplete between showing data and the empty state. Valid XMPP info
 * is cached in XmppManager and also sent as JSON through a content-provider call.
 */
package unnamed;

import android.net.Uri;

import com.google.gson.Gson;
import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;
import com.fenlezo.qiaoxuan.im.domain.SaleBeforeDealInfo;
import com.fenlezo.qiaoxuan.im.model.event.ImJidSuccessEvent;
import com.fenlezo.qiaoxuan.im.model.resp.DealResp;
import com.fenlezo.qiaoxuan.im.model.resp.PinDealResp;
import com.fenlezo.qiaoxuan.im.model.resp.XmppResp;
import com.fenlezo.qiaoxuan.im.presenter.IMBasePresenter;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

public class ProductDetailPresenter extends IMBasePresenter {

    /**
     * Target of the deal loaders, set by the second constructor.
     */
    private SaleBeforeContract.SaleBeforeDealView view;
    /**
     * Target of loadSellerInfo, set by the first constructor; every use is behind a null check.
     */
    private SaleBeforeContract.XmppInfoView sellerView;

    /**
     * Filled in onNext and read in onComplete; each loader nulls the fields it fills before
     * subscribing, so results from an earlier load are never shown.
     */
    private DealResp dealResp;
    private PinDealResp pinDealResp;
    private XmppResp xmppResp;

    public ProductDetailPresenter(SaleBeforeContract.XmppInfoView sellerView) {
        this.sellerView = sellerView;
    }

    public ProductDetailPresenter(SaleBeforeContract.SaleBeforeDealView view) {
        this.view = view;
    }


    /**
     * With no cached XMPP info or no login info in it, the deal and the XMPP info are fetched
     * together; otherwise loadDealDetailWithUser fetches only the deal.
     */
    public void loadDealDetail(String dealId) {

        if (XmppManager.getXmppInfo() == null || XmppManager.getXmppInfo().getLoginInfo() == null) {
            view.showLoading();
            dealResp = null;
            xmppResp = null;
            // These raw Observables emit Retrofit Response objects; fetchDeals gets the deal id,
            // the app's version name and null.
            Observable dealObservable =
                    ImHttpManager.getInstance().fetchDeals(dealId,
                            Tao800Application.getInstance().getVersionName(),
                            null
                    );

            // The info keys go in one comma-separated string; every info request in this class
            // sends the same string.
            Observable infoObservable =
                    ImHttpManager.getInstance().loginAndGetInfo(
                            "seller_offline_tip,service_online_time,seller_unresponsive_time");

            // merge subscribes to both requests at once and emits their Responses as they arrive,
            // so onNext cannot rely on order; onComplete fires only after both finish, which is
            // why the display decision waits for it.
            helper.add((Disposable)
                    Observable.merge(dealObservable, infoObservable)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(new DisposableObserver<Object>() {

                                @Override
                                public void onNext(Object o) {
                                    // Items that are not a Response are ignored. A code() other than 200 is
                                    // routed to onError, which shows the empty state, and the
                                    // subscription is then disposed.
                                    if (o instanceof Response) {
                                        if (((Response) o).code() != 200) {
                                            onError(new Exception(o.toString()));
                                            dispose();
                                        } else {
                                            // The body's runtime class shows which of the two
                                            // merged requests produced this Response.
                                            Object data = ((Response) o).body();
                                            if (data instanceof DealResp) {
                                                dealResp = (DealResp) data;
                                            } else if (data instanceof XmppResp) {
                                                xmppResp = (XmppResp) data;

                                                if (xmppResp != null && xmppResp.isSuccess() && xmppResp.getData() != null) {

                                                    // Valid info is cached as soon as it arrives, so it
                                                    // stays set even if the deal request fails
                                                    // afterwards.
                                                    XmppManager.setXmppInfo(xmppResp.getData());
                                                    // The whole XmppResp body, not only its data, is
                                                    // serialized with Gson and passed as the argument of
                                                    // the action_set_user_info call on that provider
                                                    // URI.
                                                    Tao800Application.getInstance().getContentResolver().call(Uri.parse("content://com.fenlezo.qiaoxuan.im.info/call"), "action_set_user_info", new Gson().toJson(data), null);

                                                }
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onComplete() {

                                    view.hideLoading();
                                    // Deal and info must both be present and successful; a
                                    // successful deal with a failed info reply still shows empty.
                                    // Only the first result item is shown, cast to
                                    // SaleBeforeDealInfo.
                                    if (dealResp != null
                                            && dealResp.isSuccess()
                                            && dealResp.getResult().size() > 0
                                            && xmppResp != null
                                            && xmppResp.isSuccess()
                                            && xmppResp.getData() != null
                                            ) {
                                        view.showSaleBeforeDeal((SaleBeforeDealInfo) dealResp.getResult().get(0), xmppResp.getData());
                                    } else {
                                        view.showEmpty();
                                    }
                                }

                                // Also called from onNext for non-200 codes; network and parse
                                // failures from either merged request end here.
                                @Override
                                public void onError(Throwable e) {
                                    view.hideLoading();
                                    view.showEmpty();
                                }
                            })
            );
        } else {

            loadDealDetailWithUser(dealId);
        }
    }

    /**
     * Used when XMPP info is already cached: only the deal is fetched, xmppResp is left untouched,
     * and the view receives null for the info.
     */
    private void loadDealDetailWithUser(String dealId) {

        view.showLoading();
        dealResp = null;
        Observable dealObservable =
                ImHttpManager.getInstance().fetchDeals(dealId,
                        Tao800Application.getInstance().getVersionName(),
                        null
                );

        helper.add((Disposable)
                dealObservable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<Object>() {

                            @Override
                            public void onNext(Object o) {
                                if (o instanceof Response) {
                                    // Same non-200 handling as the merged loader: empty state,
                                    // then the subscription is disposed.
                                    if (((Response) o).code() != 200) {
                                        onError(new Exception(o.toString()));
                                        dispose();
                                    } else {
                                        Object data = ((Response) o).body();
                                        // Only DealResp bodies are kept; any other body type is
                                        // ignored.
                                        if (data instanceof DealResp) {
                                            dealResp = (DealResp) data;

                                        }
                                    }
                                }
                            }

                            @Override
                            public void onComplete() {

                                view.hideLoading();
                                // Only the deal decides: a successful reply with at least one
                                // result shows its first item.
                                if (dealResp != null
                                        && dealResp.isSuccess()
                                        && dealResp.getResult().size() > 0
                                        ) {
                                    view.showSaleBeforeDeal((SaleBeforeDealInfo) dealResp.getResult().get(0), null);
                                } else {
                                    view.showEmpty();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                view.hideLoading();
                                view.showEmpty();
                            }
                        })
        );
    }


    /**
     * Same two-path scheme as loadDealDetail for a pin deal, which fetchPinDeal requests by
     * product id and version name, with no null argument.
     */
    public void loadPinDealDetail(String productId) {

        if (XmppManager.getXmppInfo() == null || XmppManager.getXmppInfo().getLoginInfo() == null) {

            view.showLoading();
            pinDealResp = null;
            xmppResp = null;
            Observable dealObservable =
                    ImHttpManager.getInstance().fetchPinDeal(productId,
                            Tao800Application.getInstance().getVersionName()
                    );

            Observable infoObservable =
                    ImHttpManager.getInstance().loginAndGetInfo("seller_offline_tip,service_online_time,seller_unresponsive_time");

            // As in loadDealDetail, the merged requests may answer in either order and onComplete
            // waits for both.
            helper.add((Disposable)
                    Observable.merge(dealObservable, infoObservable)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(new DisposableObserver<Object>() {

                                @Override
                                public void onNext(Object o) {
                                    if (o instanceof Response) {
                                        if (((Response) o).code() != 200) {
                                            onError(new Exception(o.toString()));
                                            dispose();
                                        } else {
                                            Object data = ((Response) o).body();
                                            // PinDealResp and XmppResp bodies are told apart by
                                            // class; anything else is ignored.
                                            if (data instanceof PinDealResp) {
                                                pinDealResp = (PinDealResp) data;
                                            } else if (data instanceof XmppResp) {
                                                xmppResp = (XmppResp) data;

                                                if (xmppResp != null && xmppResp.isSuccess() && xmppResp.getData() != null) {

                                                    XmppManager.setXmppInfo(xmppResp.getData());
                                                    Tao800Application.getInstance().getContentResolver().call(Uri.parse("content://com.fenlezo.qiaoxuan.im.info/call"), "action_set_user_info", new Gson().toJson(data), null);
                                                }
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onComplete() {
                                    view.hideLoading();
                                    // A pin deal counts as present when getProduct is non-null,
                                    // not when a result list has items.
                                    if (pinDealResp != null
                                            && pinDealResp.isSuccess()
                                            && pinDealResp.getProduct() != null
                                            && xmppResp != null
                                            && xmppResp.isSuccess()
                                            && xmppResp.getData() != null
                                            ) {
                                        // Unlike the regular deal, the product is passed as is,
                                        // with no cast.
                                        view.showPinTuanDeal(pinDealResp.getProduct(), xmppResp.getData());
                                    } else {
                                        view.showEmpty();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {

                                    view.hideLoading();
                                    view.showEmpty();
                                }
                            })
            );
        } else {

            loadPinDealDetailWithUser(productId);
        }
    }

    /**
     * Pin-deal path for a cached login: only the deal is fetched and the view receives null for
     * the info.
     */
    private void loadPinDealDetailWithUser(String productId) {

        view.showLoading();
        pinDealResp = null;
        Observable dealObservable =
                ImHttpManager.getInstance().fetchPinDeal(productId,
                        Tao800Application.getInstance().getVersionName()
                );

        helper.add((Disposable)
                dealObservable
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<Object>() {

                            @Override
                            public void onNext(Object o) {
                                if (o instanceof Response) {
                                    // A non-200 code shows the empty state through onError and
                                    // then disposes the subscription.
                                    if (((Response) o).code() != 200) {
                                        onError(new Exception(o.toString()));
                                        dispose();
                                    } else {
                                        Object data = ((Response) o).body();
                                        if (data instanceof PinDealResp) {
                                            pinDealResp = (PinDealResp) data;
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onComplete() {
                                view.hideLoading();
                                // Only the pin deal decides here; xmppResp is not checked.
                                if (pinDealResp != null
                                        && pinDealResp.isSuccess()
                                        && pinDealResp.getProduct() != null
                                        ) {
                                    view.showPinTuanDeal(pinDealResp.getProduct(), null);
                                } else {
                                    view.showEmpty();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                view.hideLoading();
                                view.showEmpty();
                            }
                        })
        );
    }

    /**
     * Fetches only the XMPP info for sellerView. Caching in XmppManager and posting
     * ImJidSuccessEvent happen whenever the info is valid; setStore decides only whether it is
     * also sent to the content provider.
     */
    public void loadSellerInfo(final boolean setStore) {
        if (sellerView != null) {
            sellerView.showLoading();
        }

        // Cleared so onComplete judges only this request's reply.
        xmppResp = null;

        Observable infoObservable =
                ImHttpManager.getInstance().loginAndGetInfo("seller_offline_tip,service_online_time,seller_unresponsive_time");
        helper.add((Disposable)
                infoObservable
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<Object>() {

                            @Override
                            public void onNext(Object o) {
                                // Unlike the deal loaders, code() is not checked here. Any Response whose
                                // payload is an XmppResp is used.
                                if (o instanceof Response) {
                                    Object data = ((Response) o).body();
                                    if (data instanceof XmppResp) {
                                        xmppResp = (XmppResp) data;

                                        if (xmppResp != null && xmppResp.isSuccess() && xmppResp.getData() != null) {
                                            XmppManager.setXmppInfo(xmppResp.getData());
                                            // The event is posted after setXmppInfo, so
                                            // subscribers that read XmppManager on receiving it
                                            // see the new info.
                                            EventBus.getDefault().post(new ImJidSuccessEvent());

                                            if (setStore) {
                                                Tao800Application.getInstance().getContentResolver().call(Uri.parse("content://com.fenlezo.qiaoxuan.im.info/call"), "action_set_user_info", new Gson().toJson(data), null);
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onComplete() {
                                if (sellerView != null) {
                                    sellerView.hideLoading();
                                    // A missing, failed or data-less reply asks the seller view to
                                    // refresh instead of showing info.
                                    if (xmppResp != null
                                            && xmppResp.isSuccess()
                                            && xmppResp.getData() != null
                                            ) {
                                        sellerView.showXmppInfo(xmppResp.getData());
                                    } else {
                                        sellerView.refresh();
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Errors end the same way as an unsuccessful reply: loading
                                // hidden, then refresh.
                                if (sellerView != null) {
                                    sellerView.hideLoading();
                                    sellerView.refresh();
                                }
                            }
                        })
        );
    }
}
