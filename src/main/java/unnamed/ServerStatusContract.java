/*
 * A view-only contract with loading, empty, error and retry states, two callbacks that take
 * ServerAllocationResp.DataBean, and one that takes ServerResp.DataBean.
 */
package unnamed;

import com.fenlezo.qiaoxuan.im.model.resp.ServerAllocationResp;
import com.fenlezo.qiaoxuan.im.model.resp.ServerResp;

public class ServerStatusContract {
    public interface ServerStatusView {
        void showLoading();

        void hideLoading();

        void showEmpty();

        void showError();

        void retryLoad();

        void showAllocationDetail(ServerAllocationResp.DataBean dataBean);

        void showAllocation(ServerAllocationResp.DataBean dataBean);

        void showServerInfo(ServerResp.DataBean dataBean);
    }
}
