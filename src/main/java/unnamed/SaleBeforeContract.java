/*
 * Holds view interfaces only, with no presenter. SaleBeforeDealView and XmppInfoView both extend
 * BaseView, so an implementer of either must also supply its four loading, empty and refresh
 * methods. Each deal callback receives an XmppInfo alongside the deal.
 */
package unnamed;

import com.fenlezo.qiaoxuan.im.domain.SaleBeforeDealInfo;
import com.fenlezo.qiaoxuan.im.domain.SaleBeforePinTuanDealInfo;
import com.fenlezo.qiaoxuan.im.model.XmppInfo;

public class SaleBeforeContract {
    public interface BaseView {
        void showLoading();

        void hideLoading();

        void showEmpty();

        void refresh();
    }

    public interface SaleBeforeDealView extends BaseView {
        void showSaleBeforeDeal(SaleBeforeDealInfo saleBeforeDealListInfo,XmppInfo xmppResp);

        void showPinTuanDeal(SaleBeforePinTuanDealInfo pingTuanDeal,XmppInfo xmppResp);
    }

    public interface XmppInfoView extends BaseView{
        void showXmppInfo(XmppInfo resp);
    }
}
