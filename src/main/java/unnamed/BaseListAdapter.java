/*
 * Maps each adapter position either to a header view or to a data index, header views first.
 * onCreateViewHolder strips the type offset before calling the item hook. Binding skips headers;
 * for data rows it calls onBindItemViewHolder and, when a listener is set, attaches a click that
 * reports the data index rather than the adapter position. Subclasses override both item hooks to
 * support view types other than 1.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.fenlezo.qiaoxuan.common.views.list.items.AbsItem;
import com.fenlezo.qiaoxuan.common.views.list.items.GridDealItem;
import com.fenlezo.qiaoxuan.common.views.list.items.SimpleDeal;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品列表的基础adapter：前面是addHeaderView加入的头部view，后面是数据项。
 * 数据项的类型取SimpleDeal.view_type（其它对象为1），在RecyclerView里是TYPE_ITEM_BASE加类型（GridSpacingDecoration按此判断），
 * 传给onCreateItemViewHolder时再减回去。类型1是网格商品GridDealItem，其它类型由子类处理。
 */
public class BaseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemAdapter {
    /**
     * 头部view的viewType是TYPE_HEADER_BASE加头部下标，数据项是TYPE_ITEM_BASE加类型。
     */
    public static final int TYPE_HEADER_BASE = 1001;
    /**
     * onCreateViewHolder treats every type below this as a header, so header indexes must stay
     * under 1000: index 1000 would give 1001 + 1000 = 2001, which is read as an item type.
     */
    public static final int TYPE_ITEM_BASE = 2001;

    protected Context context;
    /**
     * Elements may be of any class. Those that are not SimpleDeal are typed 1.
     */
    private List data = new ArrayList();
    private List<View> headerViews = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(BaseListAdapter adapter, View view, int position);
    }

    /**
     * 数据项的holder，类型1时dealItemView是商品view。
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public int type;
        public AbsItem dealItemView;

        public BaseViewHolder(View itemView, int type) {
            super(itemView);
            this.type = type;
            if (itemView instanceof AbsItem) {
                dealItemView = (AbsItem) itemView;
            }
        }
    }

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * 替换全部数据项，调用方再notifyDataSetChanged。传null等于清空。
     */
    public void setData(List data) {
        // The caller's list object itself is stored, so later changes to it show up after the
        // caller's next notify.
        this.data = data == null ? new ArrayList() : data;
    }

    @Override
    public List getList() {
        return data;
    }

    public void addHeaderView(View header) {
        headerViews.add(header);
        // Adding a header shifts the position of every data row by one, so the whole set is
        // refreshed.
        notifyDataSetChanged();
    }

    @Override
    public int getHeaderCount() {
        return headerViews.size();
    }

    /**
     * 按adapter位置取数据项，头部位置和越界时返回null。
     */
    public Object getItem(int position) {
        // With 2 headers, position 2 maps to data index 0. Position 1 gives -1 and so returns
        // null.
        int index = position - getHeaderCount();
        if (index < 0 || index >= data.size()) {
            return null;
        }
        return data.get(index);
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + data.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderCount()) {
            return TYPE_HEADER_BASE + position;
        }
        Object item = getItem(position);
        if (item instanceof SimpleDeal) {
            return TYPE_ITEM_BASE + ((SimpleDeal) item).view_type;
        }
        // Items that are not SimpleDeal, including the null returned for an out-of-range position,
        // get type 1, the grid deal.
        return TYPE_ITEM_BASE + 1;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType < TYPE_ITEM_BASE) {
            // The header index is the type minus TYPE_HEADER_BASE: type 1002 is header 1.
            View header = headerViews.get(viewType - TYPE_HEADER_BASE);
            // 头部view可能还挂在上一次的RecyclerView上。
            if (header.getParent() instanceof ViewGroup) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            return new RecyclerView.ViewHolder(header) {
            };
        }
        // Subclasses see the raw item type: 2001 arrives as 1.
        return onCreateItemViewHolder(parent, viewType - TYPE_ITEM_BASE);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (position < getHeaderCount()) {
            return;
        }
        onBindItemViewHolder(holder, position);
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured at bind time. Subtracting the header count
                    // gives the data index, so with 1 header the row at position 3 reports 2.
                    onItemClickListener.onItemClick(BaseListAdapter.this, v, position - getHeaderCount());
                }
            });
        }
    }

    /**
     * 类型1建网格商品，其它类型返回null，由子类覆盖。
     */
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new BaseViewHolder(new GridDealItem(context), viewType);
        }
        // Any view_type other than 1 needs a subclass override to get a holder.
        return null;
    }

    /**
     * 类型1的商品：绑定数据、按数据下标显示并设置点击跳转。
     */
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = getItem(position);
        if (item instanceof SimpleDeal && holder instanceof BaseViewHolder
                && ((BaseViewHolder) holder).dealItemView != null) {
            AbsItem dealItemView = ((BaseViewHolder) holder).dealItemView;
            dealItemView.setSimpleDeal((SimpleDeal) item);
            // setView receives the data index, not the adapter position.
            dealItemView.setView(position - getHeaderCount());
            dealItemView.bindClickListener();
        }
    }
}
