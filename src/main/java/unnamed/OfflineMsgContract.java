/*
 * Pairs an abstract presenter, which queries an offline count by imChannel, queries messages and
 * sends one with contact fields, with a view that receives the count's DataBean or a single
 * message with its nickname, mid and MessageContact.
 */
package unnamed;

import com.fenlezo.qiaoxuan.im.domain.MessageContact;
import com.fenlezo.qiaoxuan.im.model.resp.OfflineMsgCountResp;
import com.fenlezo.qiaoxuan.im.presenter.IMBasePresenter;

public interface OfflineMsgContract {
    abstract class OfflineMsgPresenter extends IMBasePresenter {

        public abstract void queryOfflineCount(String imChannel);

        public abstract void queryOfflineMessages(String mid, String abstractId, String nickname);

        public abstract void sendOfflineMessage(String message, String nickName, String groupId, String contactId, String contactImage,String type,MessageContact mContact);

    }

    interface OfflineMsgView {
        void showOfflineCount(OfflineMsgCountResp.DataBean countResp);

        void onOfflineMessage(String nickname, String mid, String msg,MessageContact contact);

    }
}
