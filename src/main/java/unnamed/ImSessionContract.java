/*
 * An abstract presenter that starts a session or sends a session request is paired with a view
 * told of network changes and of session start and end.
 */
package unnamed;

import com.fenlezo.qiaoxuan.im.presenter.IMBasePresenter;

public interface ImSessionContract {
    abstract class ImSessionPresenter extends IMBasePresenter {

        public abstract void startSession();

        public abstract void sendSessionRequest(String chatWith, String nickName, String imChannel, String groupId);
    }

    interface ImSessionView {

        void onNetworkChanged(boolean isBinder);

        void onSessionStart();

        void onSessionEnd();
    }
}
