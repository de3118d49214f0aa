/*
 * Extends BaseListAdapter so a deal list can carry a recommend header row at headerPosition. View
 * type 1 is delegated to the base adapter, and type 4 builds a SearchListRecommendDealHeader.
 * Binding fills only type-1 deals, passing each one a position index that skips the header rows.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.fenlezo.qiaoxuan.common.views.list.items.SimpleDeal;
import com.fenlezo.qiaoxuan.search.views.SearchListRecommendDealHeader;

public class SearchRecommendDealAdapter extends BaseListAdapter {

    /**
     * Adapter position of the recommend header; onBindItemViewHolder compares against it to shift
     * the deal index.
     */
    private int headerPosition = -1;

    public SearchRecommendDealAdapter(Context context) {
        super(context);
    }

    public int getHeaderPosition() {
        return headerPosition;
    }

    public void setHeaderPosition(int headerPosition) {
        this.headerPosition = headerPosition;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Type 1 rows keep the base adapter's deal holder, which onBindItemViewHolder later casts
        // to BaseViewHolder.
        if (viewType == 1) {
            viewHolder = super.onCreateItemViewHolder(parent, viewType);
        } else {
            switch (viewType) {
                case 4:
                    SearchListRecommendDealHeader header = new SearchListRecommendDealHeader(context);
                    viewHolder = new HeaderViewHolder(header, viewType);
                    break;
                default:
                    break;
            }
        }

        return viewHolder;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItem(position) instanceof SimpleDeal) {
            SimpleDeal simpleDeal = (SimpleDeal) getItem(position);
            switch (simpleDeal.view_type) {
                // Example: with one base header and headerPosition 4, position 3 gives index 2 and
                // position 6 gives index 4.
                case 1:
                    ((BaseViewHolder) holder).dealItemView.setSimpleDeal(simpleDeal);
                    // rows after the recommend header are shifted by one
                    ((BaseViewHolder) holder).dealItemView.setView(position > headerPosition ? position - getHeaderCount() - 1 : position - getHeaderCount());
                    ((BaseViewHolder) holder).dealItemView.bindClickListener();
                    break;
                default:
                    break;
            }

        }
    }


    public class HeaderViewHolder extends BaseListAdapter.BaseViewHolder {
        public SearchListRecommendDealHeader header;

        /**
         * The header field is set only for type 4, the type onCreateItemViewHolder uses for
         * SearchListRecommendDealHeader views.
         */
        public HeaderViewHolder(View itemView, int type) {
            super(itemView, type);
            switch (type) {
                case 4:
                    header = (SearchListRecommendDealHeader) itemView;
                    break;
            }

        }
    }
}
