/*
 * Declares the chat screen's contract as a pair: an abstract presenter extending IMBasePresenter,
 * whose methods take string identifiers such as imChannel and groupId, and a view interface of
 * callbacks. The callbacks cover contact names, loaded message lists, sent or failed messages,
 * orders, unread counts and group-deal items. The contract fixes no call order.
 */
package unnamed;

import com.fenlezo.qiaoxuan.im.domain.MessageContact;
import com.fenlezo.qiaoxuan.im.domain.SaleBeforeDealInfo;
import com.fenlezo.qiaoxuan.im.domain.XMPPMessage;
import com.fenlezo.qiaoxuan.im.model.resp.NewOrderResp;
import com.fenlezo.qiaoxuan.im.presenter.IMBasePresenter;

import java.util.List;

public interface ImChatContract {
    abstract class ImChatPresenter extends IMBasePresenter {

        /**
         * Takes both a DealHolder and its XMPPMessage. onMessageSent and onMessageFailed receive
         * the same pair of types, so an implementation can report each outcome against the objects
         * it was handed.
         */
        public abstract void sendChatMessage(XMPPMessage.DealHolder dealHolder, XMPPMessage xmppMessage, String imChannel, String groupId);

        public abstract void loadMessages(String imChannel, String groupId);

        public abstract void sendOrderMessage(String imChannel, String orderUrl, String orderId, String groupId, String orderName, String totlePrice);

        public abstract void sendSaleBeforeMessage(String imChannel, String dealIconUrl, String saleBeforeTitle,
                                                   String dealId, String groupId, String shareLink, String jumSource);

        public abstract void sendMessages(String userId, List<XMPPMessage> messages, String imChannel, LoadCallback callback, MessageContact mContact);

    }

    interface ImChatView {
        void onContactLoaded(String selfNickname, String destNickname);

        void onMessagesLoaded(List<XMPPMessage> messageList);

        void onMessageSent(XMPPMessage.DealHolder dealHolder, XMPPMessage xmppMessage);

        void onMessageFailed(XMPPMessage.DealHolder dealHolder, XMPPMessage xmppMessage);

        void onOrderSent(NewOrderResp.OrderInfo orderInfo, String groupId);

        void onSaleBeforeMessage(XMPPMessage.DealHolder dealHolder, XMPPMessage xmppMessage, SaleBeforeDealInfo info);

        void onUnreadCount(int count);

        void onPinTuanSent(String dealIconUrl, String dealTitle, String dealId, String groupId);
    }

}
