/*
 * Pairs requestAllocation, which takes scheme data, group, channel and a MessageContact, with a
 * view that gets either the allocation info bean plus a contact, or only the selected contact.
 */
package unnamed;

import com.fenlezo.qiaoxuan.im.domain.MessageContact;
import com.fenlezo.qiaoxuan.im.model.resp.ServerAllocationResp;
import com.fenlezo.qiaoxuan.im.presenter.IMBasePresenter;

public interface ServerAllocationContract {
    abstract class ServerAllocationPresenter extends IMBasePresenter {

        public abstract void requestAllocation(String schemeData,String group,String imchannel,MessageContact contact);

    }

    interface ServerAllocationView {

        void onAllocationLoaded(ServerAllocationResp.DataBean.ServedallocationInfoBean xmppMessage,MessageContact mContact);
        void onContactSelected(MessageContact mContact);
    }
}
