/*
 * Turns an order id into a chat message for an ImMessageView. It fetches the order detail and,
 * when the server returns products, passes the order data to onOrderMessage; otherwise it falls
 * back to onTextMessage with a plain order-number label. The fetch runs on an io scheduler with
 * callbacks on the main thread, and its subscription is added to the inherited helper. The
 * content, totalContact and type arguments reach whichever view callback fires without change.
 */
package unnamed;

import com.fenlezo.qiaoxuan.common.utils.LogUtil;
import com.fenlezo.qiaoxuan.im.domain.MessageContact;
import com.fenlezo.qiaoxuan.im.model.resp.NewOrderInfoResp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ChatOrderPresenter extends ImMessageContract.ImMessagePresenter {
    
    private ImMessageContract.ImMessageView view;

    public ChatOrderPresenter(ImMessageContract.ImMessageView view) {
        this.view = view;
    }

    @Override
    public void sendMessage(String orderId, String content, MessageContact totalContact, int type) {
        helper.add(ImHttpManager.getInstance().fetchOrderDetail(orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ApiObserver() {
                    @Override
                    public void onNext(Object value) {
                        handleResponse((NewOrderInfoResp) value);
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed fetch falls back to the same text message as an unusable
                        // response, so the caller still gets a message.
                        LogUtil.e("IMChatPresenter", "接口调取失败 " + e.toString());
                        view.onTextMessage("订单号：" + orderId, content, totalContact, type);
                    }

                    public void handleResponse(NewOrderInfoResp response) {
                        // Four checks must all pass: a response exists, its meta exists, the meta
                        // code is 0, and the product list is non-empty. If any one fails, the text
                        // fallback is sent.
                        if (response != null && response.getMeta() != null && response.getMeta().getCode() == 0 && response.getResults().getProductList() != null && !response.getResults().getProductList().isEmpty()) {
                            view.onOrderMessage(response.getResults(), content, totalContact, type);
                        } else {
                            view.onTextMessage("订单号：" + orderId, content, totalContact, type);
                        }
                    }
                }));
    }
}
