/*
 * Each order row is filled from the order number and the first entry of its product list. The type
 * argument is passed in but not kept.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.R;
import com.fenlezo.qiaoxuan.im.model.resp.NewOrderResp;

import java.util.List;

/**
 * The orders of one tab of the chat's order sheet (type 0 bought, 3 sold): order number and its
 * first product's picture, name and price. A tap sends the order.
 */
public class OrderSelectAdapter extends BaseRecyclerAdapter<NewOrderResp.OrderInfo, RecyclerViewHolder> {

    public OrderSelectAdapter(int type, List<NewOrderResp.OrderInfo> orders) {
        super(orders);
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.im_item_order_select;
    }

    @Override
    protected void bindItem(RecyclerViewHolder holder, NewOrderResp.OrderInfo order, int position) {
        ((TextView) holder.getView(R.id.tv_order_id)).setText("订单号：" + order.getOrderId());
        List<NewOrderResp.OrderInfo.ProductInfo> products = order.getProductList();
        // With a null or empty product list, product is null. Name and price are then blank, and
        // the picture is not set.
        NewOrderResp.OrderInfo.ProductInfo product = products == null || products.isEmpty() ? null : products.get(0);
        ((TextView) holder.getView(R.id.tv_order_product)).setText(product == null ? "" : product.getProductName());
        ((TextView) holder.getView(R.id.tv_order_price)).setText(product == null || product.getCurPrice() == null ? "" : "¥" + product.getCurPrice());
        if (product != null && product.getImagesUrl() != null) {
            ImageLoader.setImageUrl((ImageView) holder.getView(R.id.iv_order_product), product.getImagesUrl());
        }
    }
}
