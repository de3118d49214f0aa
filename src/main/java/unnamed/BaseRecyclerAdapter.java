/*
 * Items sit at positions 0 to n-1. With no items there is either a single empty row (when an empty
 * layout is set) or nothing. With items, enabled loading and a provider, one load-more row follows
 * at position n. Binding that row while idle moves it to loading and calls the listener; the
 * caller must then report the outcome through loadMoreComplete, loadMoreFail or loadMoreEnd. All
 * item rows share view type 0, so getItemLayoutId is always asked for type 0.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A RecyclerView adapter over a list of items, with an empty view when the list is empty and a
 * load-more row after the items: when that row comes into view while loading is on, the listener
 * is asked for the next page; the page's outcome sets the row (complete, failed, end). A tap on a
 * failed row asks again.
 */
public abstract class BaseRecyclerAdapter<T, VH extends RecyclerViewHolder> extends RecyclerView.Adapter<RecyclerViewHolder> {
    private static final int TYPE_EMPTY = -1;
    private static final int TYPE_LOAD_MORE = -2;
    /**
     * showState receives these raw numbers, so a LoadMoreLayoutProvider reads 0 as idle, 1 as
     * loading, 2 as failed and 3 as end.
     */
    private static final int LOADING = 1, FAILED = 2, END = 3, IDLE = 0;

    protected List<T> items;
    private int emptyLayoutId;
    private boolean loadMoreEnabled;
    private LoadMoreLayoutProvider loadMoreView;
    private LoadMoreListener loadMoreListener;
    private ItemClickListener itemClickListener;
    private int loadState = IDLE;

    public interface LoadMoreListener {
        void onLoadMore();
    }

    public interface ItemClickListener {
        void onItemClick(BaseRecyclerAdapter<Object, RecyclerViewHolder> adapter, View view, int position);
    }

    public BaseRecyclerAdapter(List<T> items) {
        this.items = items;
    }

    protected abstract int getItemLayoutId(int viewType);

    protected abstract void bindItem(RecyclerViewHolder holder, T item, int position);

    public T getItem(int position) {
        return items != null && position < items.size() ? items.get(position) : null;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnLoadMoreListener(LoadMoreListener listener, RecyclerView recyclerView) {
        loadMoreListener = listener;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public void setLoadMoreView(LoadMoreLayoutProvider view) {
        loadMoreView = view;
    }

    public void setEmptyView(int layoutId, RecyclerView recyclerView) {
        emptyLayoutId = layoutId;
        notifyDataSetChanged();
    }

    public void loadMoreComplete() {
        loadState = IDLE;
        notifyDataSetChanged();
    }

    public void loadMoreFail() {
        loadState = FAILED;
        notifyDataSetChanged();
    }

    public void loadMoreEnd() {
        loadState = END;
        notifyDataSetChanged();
    }

    private int itemCount() {
        return items == null ? 0 : items.size();
    }

    private boolean showsLoadMore() {
        // An empty list never shows a load-more row, so it cannot appear next to the empty view.
        return loadMoreEnabled && loadMoreView != null && itemCount() > 0;
    }

    @Override
    public int getItemCount() {
        if (itemCount() == 0) {
            // With no items and an empty layout set, the count is 1 and that single row has type
            // TYPE_EMPTY.
            return emptyLayoutId != 0 ? 1 : 0;
        }
        return itemCount() + (showsLoadMore() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (itemCount() == 0) {
            return TYPE_EMPTY;
        }
        // With 5 items, positions 0 to 4 have type 0 and position 5 is the load-more row.
        return position == itemCount() ? TYPE_LOAD_MORE : 0;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The type chooses the layout: the empty layout, the provider's load-more layout, or the
        // subclass's item layout.
        int layoutId = viewType == TYPE_EMPTY ? emptyLayoutId : viewType == TYPE_LOAD_MORE ? loadMoreView.getLayoutId() : getItemLayoutId(viewType);
        return new RecyclerViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_EMPTY) {
            return;
        }
        if (type == TYPE_LOAD_MORE) {
            // Only IDLE asks for a page, so rebinding the row while loading, failed or ended asks
            // nothing. After loadMoreComplete resets to IDLE and notifies, a load-more row that is
            // still in view asks for the next page right away.
            if (loadState == IDLE && loadMoreListener != null) {
                loadState = LOADING;
                loadMoreListener.onLoadMore();
            }
            loadMoreView.showState(holder, loadState);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on the load-more row do nothing except in the failed state.
                    if (loadState == FAILED && loadMoreListener != null) {
                        loadState = LOADING;
                        loadMoreView.showState(holder, loadState);
                        loadMoreListener.onLoadMore();
                    }
                }
            });
            return;
        }
        bindItem(holder, items.get(position), position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The live adapter position at tap time is used rather than the bind-time one. It
                // is NO_POSITION while the row is being removed, and then the tap is ignored.
                int pos = holder.getAdapterPosition();
                if (itemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick((BaseRecyclerAdapter) BaseRecyclerAdapter.this, v, pos);
                }
            }
        });
    }
}
