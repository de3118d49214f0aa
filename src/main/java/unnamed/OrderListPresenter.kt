/*
 * Fetches one page of orders, ten per page, on the IO scheduler and handles the result on the
 * Android main thread, registering the subscription with helper. A meta code of 0 shows that
 * page's results, or an empty list when results are null. Any other code shows a DATA error.
 */
package unnamed

import com.fenlezo.qiaoxuan.im.model.resp.NewOrderResp
import com.fenlezo.qiaoxuan.im.presenter.IMBasePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class OrderListPresenter(var view: OrderContract.OrderView?) : OrderContract.OrderPresenter() {

    override fun loadOrders(type: Int, page: Int) {
        helper.add(ImHttpManager.getInstance().fetchOrders(type, 10, page).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread())
                .subscribe({ newOrderResp ->
                    if ((newOrderResp as NewOrderResp).meta?.code == 0) {
                        if (newOrderResp.results != null && view != null) {
                            view?.showOrders(newOrderResp.results, page)
                        } else {
                            view?.showOrders(ArrayList(), page)
                        }
                    } else {
                        view?.showError(IMBasePresenter.ERROR_TYPE.DATA)
                    }
                }, { throwable ->
                    if (throwable.toString().contains("ConnectException") || throwable.cause.toString().contains("ConnectException")) {
                        // Connection failures are recognised by the text ConnectException in the
                        // throwable or its cause and shown as NET.
                        view?.showError(IMBasePresenter.ERROR_TYPE.NET)
                    } else {
                        view?.showError(IMBasePresenter.ERROR_TYPE.DATA)
                    }
                })
        )
    }

}
