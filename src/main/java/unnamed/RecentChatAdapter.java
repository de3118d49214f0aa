/*
 * RecyclerView adapter for the recent-chat list, using one row layout. Each row's views come from
 * a ViewHolder helper wrapped in ItemViewHolder; bindItem fills the badge, time, last message,
 * name and avatar. The adapter keeps its own copy of the items, which replaceItems and removeItem
 * change before notifying the view. Click and long-click listeners are optional.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.R;

import java.util.ArrayList;
import java.util.List;

public class RecentChatAdapter extends RecyclerView.Adapter {
    private List<RecentChatItem> items;
    private RecentChatAdapter self;


    public interface OnItemClickListener {
        void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(RecyclerView.ViewHolder viewHolder, View view, int position);
    }

    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener longClickListener;
    private Context context;

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * Created once in onCreateViewHolder and reused each time the row is rebound.
         */
        ViewHolder itemHelper;

        public ItemViewHolder(View itemView, ViewHolder itemHelper) {
            super(itemView);
            this.itemHelper = itemHelper;
        }
    }

    public RecentChatAdapter(Context context, List<RecentChatItem> items) {
        super();
        // Copies the list, so later replaceItems and removeItem calls leave the caller's list
        // untouched; null starts empty.
        this.items = items == null ? new ArrayList<RecentChatItem>() : new ArrayList<RecentChatItem>(items);
        this.context = context;
        self = this;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = new ViewHolder(context, parent, R.layout.item_user_message_center, -1);
        return new ItemViewHolder(viewHolder.getConvertView(), viewHolder);
    }

    @Override
    public int getItemViewType(int position) {
        // All rows use the default single view type.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ViewHolder helper = ((ItemViewHolder) holder).itemHelper;
        RecentChatItem item = getItem(position);
        bindItem(helper, item, position);
        // The listeners get the row's position at the time of the click; it moves when rows above
        // it are removed.
        helper.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(holder, v, holder.getAdapterPosition());
                }
            }
        });
        helper.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onItemLongClick(holder, v, holder.getAdapterPosition());
                    // The long press is consumed only when a listener is set; otherwise false lets
                    // it pass on.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public RecentChatItem getItem(int index) {
        // An out-of-range index gives null instead of throwing.
        return (index >= 0 && index < this.items.size()) ? items.get(index) : null;
    }

    public void bindItem(ViewHolder helper, RecentChatItem item, final int position) {
        TextView badgeCountView = (TextView) helper.getView(R.id.recently_chat_message_count);
        MessageTextBinder.setBadgeCount(badgeCountView, item.unreadCount);
        // "-1" marks a missing time and shows an empty label. Otherwise the time is parsed with
        // the pattern yyyy-MM-dd HH:mm:ss and shown relative.
        if (item.time.equals("-1")) {
            helper.setText2(R.id.recently_chat_time, "");
        } else {
            MessageTextBinder.setRelativeTime(Long.valueOf(DateUtil.parseTime("yyyy-MM-dd HH:mm:ss", item.time)),
                    helper.getTextView(R.id.recently_chat_time));
        }
        // A null or empty message shows "【暂无消息】". Otherwise newline characters are removed, e.g.
        // "hi\nthere" becomes "hithere".
        if (TextUtils.isEmpty(item.lastMessage)) {
            helper.setText2(R.id.recently_chat_message, "【暂无消息】");
        } else {
            MessageTextBinder.setContentText(context, item.lastMessage.replaceAll("\\n", ""),
                    helper.getTextView(R.id.recently_chat_message));
        }
        helper.setText2(R.id.recently_chat_user_name, item.userName);
        helper.setImage(R.id.iv_customer, item.avatar, item.avatarFallback).setVisible(R.id.iv_customer, true)
                .setVisible(R.id.recently_chat_message, true);
        helper.getTextView(R.id.recently_chat_message).setSingleLine(true);
    }

    public void replaceItems(List<RecentChatItem> items) {
        // A null argument to addAll below would throw after the old items were cleared.
        if (!AppUtils.isEmptyList(this.items)) {
            this.items.clear();
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {

        // remove throws for an invalid position. notifyItemRemoved shifts the later rows, whose
        // click listeners read the new position.
        this.items.remove(position);
        notifyItemRemoved(position);

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }
}
