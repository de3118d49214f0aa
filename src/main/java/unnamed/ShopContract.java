package unnamed;

import com.fenlezo.qiaoxuan.im.presenter.IMBasePresenter;

/**
 * The chat's order sheet.
 */
public interface ShopContract {
    interface ShopView {
        void close();
    }

    abstract class ShopPresenter extends IMBasePresenter {
    }
}
