/*
 * RecyclerView adapter for a deal list that adds two view types to BaseListAdapter: type 2 shows a
 * HomeListTipItem and type 3 a HomeXsqListDealItem, while type 1 is created by the base class.
 * Creation picks the view by the adapter's view type, but binding picks its path by each
 * SimpleDeal's view_type field, so the two must agree for the holder casts to hold. The
 * headerShown flag, set from outside, shifts the index handed to type-1 items back by one more
 * place.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.fenlezo.qiaoxuan.common.views.list.items.AbsItem;
import com.fenlezo.qiaoxuan.common.views.list.items.HomeListTipItem;
import com.fenlezo.qiaoxuan.common.views.list.items.HomeXsqListDealItem;
import com.fenlezo.qiaoxuan.common.views.list.items.SimpleDeal;

public class DealListAdapter extends BaseListAdapter {
    private boolean headerShown;
    private int selectedPosition = -1;

    /**
     * Holder that keeps the created view in the field matching its type; any other type leaves
     * both fields unset.
     */
    public class ItemViewHolder extends BaseViewHolder {
        public HomeListTipItem tipItem;

        public ItemViewHolder(View view, int type) {
            super(view, type);
            switch (type) {
                case 2:
                    this.tipItem = (HomeListTipItem) view;
                    return;
                case 3:
                    this.dealItemView = (AbsItem) view;
                    return;
                default:
                    return;
            }
        }
    }

    public DealListAdapter(Context context) {
        super(context);
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public boolean isHeaderShown() {
        return this.headerShown;
    }

    public void setHeaderShown(boolean headerShown) {
        this.headerShown = headerShown;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // View types other than 1, 2 and 3 get no holder here, and the method returns null.
        if (viewType == 1) {
            holder = super.onCreateItemViewHolder(parent, viewType);
        } else {
            holder = null;
            switch (viewType) {
                case 2:
                    holder = new ItemViewHolder(new HomeListTipItem(context), viewType);
                    break;
                case 3:
                    holder = new ItemViewHolder(new HomeXsqListDealItem(context), viewType);
                    break;
            }
        }
        return holder;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Rows whose item is not a SimpleDeal are left unbound, and so are deals whose view_type
        // is neither 1 nor 3, such as tip rows.
        if (getItem(position) instanceof SimpleDeal) {
            SimpleDeal temDeal = (SimpleDeal) getItem(position);
            switch (temDeal.view_type) {
                case 1:
                    ((BaseViewHolder) holder).dealItemView.setSimpleDeal(temDeal);
                    AbsItem absItem = ((BaseViewHolder) holder).dealItemView;
                    int i;
                    // Index among the deals: with a header count of 1 and position 3, a shown
                    // header gives 3 - 1 - 1 = 1, otherwise 3 - 1 = 2.
                    if (this.headerShown) {
                        i = (position - getHeaderCount()) - 1;
                    } else {
                        i = position - getHeaderCount();
                    }
                    absItem.setView(i);
                    ((BaseViewHolder) holder).dealItemView.bindClickListener();
                    return;
                // Type-3 deals subtract only the header count, whatever headerShown says.
                case 3:
                    ((ItemViewHolder) holder).dealItemView.setSimpleDeal(temDeal);
                    ((ItemViewHolder) holder).dealItemView.setView(position - getHeaderCount());
                    ((ItemViewHolder) holder).dealItemView.bindClickListener();
                    return;
                default:
                    return;
            }
        }
    }
}
