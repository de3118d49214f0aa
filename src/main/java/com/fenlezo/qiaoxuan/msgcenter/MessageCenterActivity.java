/*
 * Shows one ListView in two modes, switched by openGroup: the group list when it is null, and one
 * group's messages otherwise. Clicks, long clicks, retry and back all branch on that field, and
 * both loaders drop any response whose mode no longer matches. loadGroups stores a successful list
 * in MessageGroupDao and falls back to that cache otherwise. loadMessages fills messages and then
 * asks UnreadMessageManager to refresh the counts. Deletes go through confirmDelete and then
 * delete, which reloads whichever mode is current.
 */
package com.fenlezo.qiaoxuan.msgcenter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.R;
import com.fenlezo.qiaoxuan.common.activity.BaseViewActivity;
import com.fenlezo.qiaoxuan.common.message.MessageGroup;
import com.fenlezo.qiaoxuan.common.message.models.MsgTemplate1;
import com.fenlezo.qiaoxuan.common.message.models.MsgTemplate2;
import com.fenlezo.qiaoxuan.common.message.models.MsgTemplate3;
import com.fenlezo.qiaoxuan.common.message.models.MsgTemplate4;
import com.fenlezo.qiaoxuan.common.message.models.MsgTemplate5;
import com.fenlezo.qiaoxuan.common.message.models.MsgTemplate6;
import com.fenlezo.qiaoxuan.common.message.models.NewMessage;
import com.fenlezo.qiaoxuan.common.views.BaseLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiUrls;
import unnamed.AppRouter;
import unnamed.AppUtils;
import unnamed.CommonDialog;
import unnamed.DateUtil;
import unnamed.ImageLoader;
import unnamed.JsonArrayWrapper;
import unnamed.JsonObjectWrapper;
import unnamed.MessageGroupDao;
import unnamed.NetworkWorker;
import unnamed.RequestOptions;
import unnamed.RequestParams;
import unnamed.UnreadMessageManager;

/**
 * 消息中心：消息组列表（带未读数），点开一组显示它的消息（服务端此时记为已读），点消息打开它的
 * scheme 或 H5 地址，长按删除组或消息。组列表缓存在 MessageGroupDao，取不到时显示缓存。
 */
public class MessageCenterActivity extends BaseViewActivity {

    /**
     * One list view shared by both modes; each mode switch swaps its adapter between groupAdapter
     * and messageAdapter.
     */
    private ListView listView;
    /**
     * Filled only by loadGroups; its positions match the list rows while groupAdapter is attached.
     */
    private final List<MessageGroup> groups = new ArrayList<MessageGroup>();
    /**
     * Filled only by loadMessages for openGroup, and cleared when a group is opened, so old rows
     * never show under a new title.
     */
    private final List<NewMessage> messages = new ArrayList<NewMessage>();
    /** The group whose messages are shown; null while the group list is shown. */
    private MessageGroup openGroup;
    private final GroupAdapter groupAdapter = new GroupAdapter();
    private final MessageAdapter messageAdapter = new MessageAdapter();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBaseLayout(R.layout.layer_msg_center, true);
        showTitle(getString(R.string.msg_center_title));
        listView = (ListView) findViewById(R.id.msg_center_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row's position indexes groups or messages depending on the current mode, so
                // the same click means open a group or follow a message link.
                if (openGroup == null) {
                    showGroup(groups.get(position));
                } else {
                    AppRouter.openUrl(MessageCenterActivity.this, messages.get(position).getSchemeUrl());
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (openGroup == null) {
                    // A group delete passes a null id, so delete sends only group_id.
                    confirmDelete(R.string.msg_center_delete_group, ApiUrls.deleteGroupUrl, groups.get(position).group_id, null);
                } else {
                    confirmDelete(R.string.msg_center_delete_message, ApiUrls.deleteGroupItemUrl, openGroup.group_id, messages.get(position).getDelId());
                }
                return true;
            }
        });
        // Retry calls reload, which reloads the list of the current mode rather than always the
        // groups.
        baseLayout.setOnLoadErrorListener(new BaseLayout.OnLoadErrorListener() {
            @Override
            public void onRetry() {
                reload();
            }
        });
        // The activity always starts in group mode, because openGroup is still null here.
        loadGroups();
    }

    @Override
    public void onBackPressed() {
        // In message mode, back returns to the group list and refetches it, so unread counts
        // reflect what was just read; only in group mode does it leave the activity.
        if (openGroup != null) {
            openGroup = null;
            showTitle(getString(R.string.msg_center_title));
            loadGroups();
        } else {
            super.onBackPressed();
        }
    }

    private void reload() {
        if (openGroup == null) {
            loadGroups();
        } else {
            loadMessages();
        }
    }

    private void loadGroups() {
        // Set before the request starts; the callback always replaces it with 1001, 1005 or 1006.
        baseLayout.setLoadStats(1002);
        NetworkWorker.getInstance().getAsync(ApiUrls.groupListUrl, new NetworkWorker.ResultCallback() {
            @Override
            public void onResult(int statusCode, String response) {
                // If a group was opened while this request ran, the result is dropped, so it never
                // replaces the message list.
                if (openGroup != null) {
                    return;
                }
                List<MessageGroup> list = null;
                if (statusCode == 200) {
                    try {
                        list = new ArrayList<MessageGroup>();
                        // Any parse failure inside this try discards the whole list, so one bad
                        // group falls back to the cache instead of being skipped.
                        JsonArrayWrapper results = new JsonObjectWrapper(response).getArrayOrEmpty("results");
                        for (int i = 0; i < results.size(); i++) {
                            list.add(new MessageGroup(results.getObject(i)));
                        }
                        // The cache is replaced only after every group has parsed, so a failed
                        // parse leaves the previous cache in place.
                        MessageGroupDao.getInstance().replaceAll(list);
                    } catch (Exception e) {
                        e.printStackTrace();
                        list = null;
                    }
                }
                if (list == null) {
                    // Reached on any non-200 status or parse failure; the cached groups are shown
                    // in place of the server's.
                    list = MessageGroupDao.getInstance().queryAll();
                }
                groups.clear();
                // Guards against a null result from the cache query as well as from the lines
                // above.
                if (list != null) {
                    groups.addAll(list);
                }
                // Reattached on every load because the list may still hold messageAdapter after
                // returning from a group.
                listView.setAdapter(groupAdapter);
                // Groups present give 1001, even if they came from the cache after a failed
                // request. An empty list gives 1006 when the status was 200 and 1005 otherwise.
                baseLayout.setLoadStats(!groups.isEmpty() ? 1001 : statusCode == 200 ? 1006 : 1005);
            }
        });
    }

    private void showGroup(MessageGroup group) {
        // openGroup must be set before loadMessages, which reads it, and before any click, which
        // uses it to choose the mode.
        openGroup = group;
        showTitle(group.group_name);
        messages.clear();
        // Attaching the adapter over the cleared list shows an empty list until the response
        // arrives.
        listView.setAdapter(messageAdapter);
        loadMessages();
    }

    /**
     * 取一组的消息；服务端取过即记为已读，随后刷新未读数（UnreadMessageManager 发 CountHolder，角标跟着变）。
     */
    private void loadMessages() {
        // Captures the group so the callback can compare it by identity and ignore a response for
        // a group the user has since left.
        final MessageGroup group = openGroup;
        baseLayout.setLoadStats(1002);
        RequestParams params = new RequestParams();
        params.put("group_id", group.group_id);
        NetworkWorker.getInstance().getAsync(ApiUrls.buildUrl(params.build(), ApiUrls.msgListUrl), new NetworkWorker.ResultCallback() {
            @Override
            public void onResult(int statusCode, String response) {
                if (openGroup != group) {
                    return;
                }
                // On failure the old rows stay cleared, and no unread refresh is requested.
                if (statusCode != 200) {
                    baseLayout.setLoadStats(1005);
                    return;
                }
                messages.clear();
                JsonArrayWrapper results = new JsonObjectWrapper(response).getArrayOrEmpty("results");
                for (int i = 0; i < results.size(); i++) {
                    // Each message is parsed on its own, so a bad entry is skipped without losing
                    // the rest, unlike the all-or-nothing group parse above.
                    try {
                        messages.add(new NewMessage(results.getObject(i)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                messageAdapter.notifyDataSetChanged();
                baseLayout.setLoadStats(messages.isEmpty() ? 1006 : 1001);
                // Runs after each successful load, since the fetch itself marks the group read on
                // the server.
                UnreadMessageManager.getInstance().requestUnreadCount(null);
            }
        });
    }

    /**
     * 确认后删除：组传 group_id，消息再传 id（t5 为逗号连接的各条 id），成功后重新加载当前列表。
     */
    private void confirmDelete(int promptRes, final String url, final String groupId, final String id) {
        // The dialog only gathers confirmation; nothing is sent unless the positive button is
        // pressed.
        new CommonDialog.Builder(this)
                .setMessage(getString(promptRes))
                .setCancelable(true)
                .setNegativeButton(getString(R.string.msg_center_cancel), null)
                .setPositiveButton(getString(R.string.msg_center_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delete(url, groupId, id);
                    }
                })
                .create()
                .show();
    }

    private void delete(String url, final String groupId, String id) {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("group_id", groupId);
        // A null id means a whole-group delete; otherwise the server gets both group_id and id.
        if (id != null) {
            body.put("id", id);
        }
        RequestOptions options = new RequestOptions();
        options.setBodyParams(body);
        NetworkWorker.getInstance().postAsync(url, new NetworkWorker.ResultCallback() {
            @Override
            public void onResult(int statusCode, String response) {
                // On failure only a toast is shown; no list or cache is changed.
                if (statusCode != 200) {
                    AppUtils.showToast(MessageCenterActivity.this, getString(R.string.msg_center_delete_failed));
                    return;
                }
                // The cache is pruned only when the response arrives in group mode; a message
                // delete leaves the cached group list alone.
                if (openGroup == null) {
                    MessageGroupDao.getInstance().deleteByGroupId(groupId);
                }
                // Reloads whichever mode is current when the response arrives, then refreshes
                // unread counts, which a delete can lower.
                reload();
                UnreadMessageManager.getInstance().requestUnreadCount(null);
            }
        }, options);
    }

    private class GroupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every field below is set on each call, including the cleared
            // icon and the hidden unread badge.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.msg_center_group_item, parent, false);
            MessageGroup group = groups.get(position);
            ImageView icon = (ImageView) view.findViewById(R.id.msg_group_icon);
            if (!AppUtils.isEmptyOrNull(group.group_icon)) {
                ImageLoader.setImageUrl(icon, group.group_icon);
            } else {
                // Clearing the icon stops a recycled row from showing another group's image.
                icon.setImageDrawable(null);
            }
            ((TextView) view.findViewById(R.id.msg_group_name)).setText(group.group_name);
            ((TextView) view.findViewById(R.id.msg_group_time)).setText(DateUtil.formatTime(group.message_time));
            ((TextView) view.findViewById(R.id.msg_group_bottom)).setText(group.bottomText);
            TextView unread = (TextView) view.findViewById(R.id.msg_group_unread);
            // Counts above 99 show as "99+", for example 150; a count of 0 hides the badge.
            unread.setText(group.unread_counts > 99 ? "99+" : String.valueOf(group.unread_counts));
            unread.setVisibility(group.unread_counts > 0 ? View.VISIBLE : View.GONE);
            return view;
        }
    }

    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.msg_center_message_item, parent, false);
            final NewMessage message = messages.get(position);
            // All four start empty, so any field a template does not set, or an unknown type, ends
            // up hidden by show below.
            String title = "", pic = "", label = "", text = "";
            LinearLayout items = (LinearLayout) view.findViewById(R.id.msg_t5_items);
            // Recycled rows may still hold template-five items from an earlier message, so they
            // are removed before the switch.
            items.removeAllViews();
            switch (message.getMtype()) {
                case NewMessage.TYPE_TEMPLATE_ONE:
                    MsgTemplate1 t1 = message.getT1();
                    title = t1.getMain_title();
                    pic = t1.getPic();
                    text = t1.getSub_title();
                    break;
                case NewMessage.TYPE_TEMPLATE_TWO:
                    MsgTemplate2 t2 = message.getT2();
                    title = t2.getTitle();
                    pic = t2.getImage();
                    label = t2.getImage_bottom_text();
                    text = lines(t2.getDescription(), t2.getDeal_title(), t2.getSku_text(), t2.getPrice_text(), t2.getCount_text());
                    break;
                case NewMessage.TYPE_TEMPLATE_THREE:
                    MsgTemplate3 t3 = message.getT3();
                    title = t3.getTitle();
                    pic = t3.getImage();
                    label = t3.getImage_bottom_text();
                    text = t3.getDescription();
                    break;
                case NewMessage.TYPE_TEMPLATE_FOUR:
                    MsgTemplate4 t4 = message.getT4();
                    title = t4.getTitle();
                    text = t4.getDescription();
                    break;
                case NewMessage.TYPE_TEMPLATE_FIVE:
                    // Template five fills only the item container and sets no title, picture,
                    // label or text, so those views are hidden for it.
                    final List<MsgTemplate5.Item> t5Items = message.getT5().getObjects();
                    for (int i = 0; i < t5Items.size(); i++) {
                        TemplateFiveItem item = new TemplateFiveItem(MessageCenterActivity.this, t5Items.get(i), i, message);
                        item.setT5ItemLongClickListener(new TemplateFiveItem.LongClickCallback() {
                            @Override
                            public void onItemLongClick(View view, int pos) {
                                // Reads openGroup when the long click happens, and deletes only
                                // the pressed item by its own id, not the whole message.
                                confirmDelete(R.string.msg_center_delete_message, ApiUrls.deleteGroupItemUrl, openGroup.group_id, t5Items.get(pos).getId());
                            }
                        });
                        items.addView(item);
                    }
                    break;
                case NewMessage.TYPE_TEMPLATE_SIX:
                    MsgTemplate6 t6 = message.getT6();
                    title = t6.getTitle();
                    pic = t6.getImage();
                    label = t6.getImage_bottom_text();
                    text = lines(t6.getDeal_title(), t6.getPrice_text(), t6.getCount_text(), t6.getBuyer(), t6.getCommission());
                    break;
                default:
            }
            ((TextView) view.findViewById(R.id.msg_time)).setText(message.getMsgTimeText());
            show((TextView) view.findViewById(R.id.msg_title), title);
            show((TextView) view.findViewById(R.id.msg_label), label);
            show((TextView) view.findViewById(R.id.msg_text), text);
            ImageView picView = (ImageView) view.findViewById(R.id.msg_pic);
            // The picture is hidden whenever the template gave no URL, so a recycled row keeps no
            // stale image.
            picView.setVisibility(AppUtils.isEmptyOrNull(pic) ? View.GONE : View.VISIBLE);
            if (!AppUtils.isEmptyOrNull(pic)) {
                ImageLoader.setImageUrl(picView, pic);
            }
            return view;
        }

        /**
         * Sets the text and hides the view when it is empty or null, so missing template fields
         * take no space.
         */
        private void show(TextView view, String text) {
            view.setText(text);
            view.setVisibility(AppUtils.isEmptyOrNull(text) ? View.GONE : View.VISIBLE);
        }

        /** The non-empty parts, one a line. */
        private String lines(String... parts) {
            StringBuilder builder = new StringBuilder();
            for (String part : parts) {
                if (!AppUtils.isEmptyOrNull(part)) {
                    builder.append(builder.length() > 0 ? "\n" : "").append(part);
                }
            }
            return builder.toString();
        }
    }
}
