package unnamed;

import com.fenlezo.qiaoxuan.im.model.resp.NewOrderResp;
import com.fenlezo.qiaoxuan.im.presenter.IMBasePresenter;

import java.util.List;

/**
 * One page of the user's orders in the chat's order sheet.
 */
public interface OrderContract {
    interface OrderView {
        void showOrders(List<NewOrderResp.OrderInfo> orders, int page);

        void showError(IMBasePresenter.ERROR_TYPE errorType);
    }

    abstract class OrderPresenter extends IMBasePresenter {
        public abstract void loadOrders(int type, int page);
    }
}
