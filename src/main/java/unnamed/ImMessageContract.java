/*
 * Pairs an abstract presenter that has one send method with a view of two callbacks, one for a
 * text body and one for an order; both callbacks carry the MessageContact and int chatFor that
 * sendMessage also takes.
 */
package unnamed;

import com.fenlezo.qiaoxuan.im.domain.MessageContact;
import com.fenlezo.qiaoxuan.im.model.resp.NewOrderResp;
import com.fenlezo.qiaoxuan.im.presenter.IMBasePresenter;

public interface ImMessageContract {
    abstract class ImMessagePresenter extends IMBasePresenter {

        public abstract void sendMessage(String jid, String nickname, MessageContact contact, int chatFor);
    }

    interface ImMessageView {
        void onTextMessage(String jid, String body, MessageContact mContact, int chatFor);

        void onOrderMessage(NewOrderResp.OrderInfo orderInfo, String groupId, MessageContact mContact, int chatFor);

    }
}
