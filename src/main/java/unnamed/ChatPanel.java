package unnamed;

import android.view.View;
import android.widget.EditText;

import com.fenlezo.qiaoxuan.im.dataFaceLoadView.faceDomain.abstractDomain.BaseAutoLoadCache_2;
import com.fenlezo.qiaoxuan.im.domain.XMPPMessage;

import org.jivesoftware.smack.packet.Message;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The chat's message list: an ImListViewLayer over the task's rows. History comes in pages of
 * task.pageSize through the task's cache item (loadTrueByHttp, answered to onLoaded), each page
 * older than the rows shown (endTime) and put above them, rows already shown (same msgId) left
 * out. The first page loads at once when task.autoLoad is set, the next ones when the list is
 * back at its first row. Live messages are added below.
 */
public class ChatPanel implements ListPresenter, LoadSession {
    public boolean autoScroll = true;
    private LoadTask task;
    private ItemListAdapter adapter;
    private ImListViewLayer listLayer;
    private List messages = new ArrayList();
    private VarargPredicate topListener, bottomListener, loadedListener, pullListener;
    private boolean onTop = true;
    private boolean firstLoaded;
    private boolean done;
    private long loadId;

    /**
     * listKey, showHeader and showFooter are the list frame's options; the chat list has one
     * kind of row and neither header nor footer rows of its own.
     */
    public ChatPanel(int listKey, ChatViewFactory factory, LoadTask task, boolean showHeader, boolean showFooter, EditText inputEdit) {
        this.task = task;
        adapter = new ItemListAdapter(factory, task);
        adapter.setItems(messages);
        listLayer = new ImListViewLayer(factory.getContext(), this, adapter, inputEdit);
        if (task.autoLoad) {
            loadMore(false);
        }
    }

    public ListLoadHelper getListLayer() {
        return listLayer;
    }

    public View getContentView() {
        return listLayer.getHeaderView();
    }

    public List getMessages() {
        return messages;
    }

    public void setMessages(List items) {
        messages.clear();
        messages.addAll(items);
        adapter.notifyDataSetChanged();
    }

    public void addMessage(Object message) {
        messages.add(message);
        adapter.notifyDataSetChanged();
        if (autoScroll) {
            scrollToLatest();
        }
    }

    /** A notice row (time, end of service...): added below without scrolling. */
    public void addSystemMessage(Object message) {
        messages.add(message);
        adapter.notifyDataSetChanged();
    }

    /** Messages that came while the screen was away; those already shown are left out. */
    public void addUnreadMessages(List items) {
        for (Object item : items) {
            if (!isShown((XMPPMessage) item)) {
                messages.add(item);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void scrollToLatest() {
        listLayer.getListView().setSelection(adapter.getCount() - 1 + listLayer.getListView().getHeaderViewsCount());
    }

    /** Rows are drawn again, e.g. after a message's state changed. */
    public void reload() {
        adapter.notifyDataSetChanged();
    }

    /** History may be paged again (a new chat session). */
    public void resetState() {
        done = false;
        listLayer.setLoading(false);
    }

    public void setOnTop(boolean onTop) {
        this.onTop = onTop;
        if (onTop) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Called once after the first page when the whole history is shown. */
    public void setOnTopListener(VarargPredicate listener) {
        topListener = listener;
    }

    /** Called once after the first page when older pages remain (or it failed). */
    public void setOnBottomListener(VarargPredicate listener) {
        bottomListener = listener;
    }

    /** Called after each page was put in. */
    public void setOnLoadedListener(VarargPredicate listener) {
        loadedListener = listener;
    }

    /**
     * A pull at the list's top (this list pages only there, so the frame's refresh and load-more
     * pulls are the one pull) asks the listener first: false loads nothing (the records page).
     */
    public void setOnRefreshListener(VarargPredicate listener) {
        pullListener = listener;
    }

    public void setOnLoadMoreListener(VarargPredicate listener) {
        pullListener = listener;
    }

    public void completeLoading() {
        listLayer.setLoading(false);
    }

    /** Without task.autoLoad the first page loads when the page is first shown. */
    public void onVisibilityChanged(boolean visible) {
        if (visible && !firstLoaded && !listLayer.isLoading()) {
            loadMore(false);
        }
    }

    @Override
    public void loadMore(boolean refresh) {
        if (listLayer.isLoading() || done) {
            listLayer.onLoadError(0, 0, refresh);
            return;
        }
        listLayer.setLoading(true);
        SearchParams params = task.getParams();
        params.addParam("maxRow", task.pageSize);
        XMPPMessage oldest = oldestMessage();
        if (oldest != null) {
            params.addParam("endTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(oldest.getTime()));
        }
        ((BaseAutoLoadCache_2) task.getCache()).loadTrueByHttp(task, this, ++loadId);
    }

    @Override
    public void onLoaded(LoadTask task, List items, long loadId) {
        if (loadId != this.loadId) {
            return;
        }
        listLayer.setLoading(false);
        List page = new ArrayList();
        for (Object item : items) {
            if (!isShown((XMPPMessage) item) && !page.contains(item)) {
                page.add(item);
            }
        }
        Collections.sort(page);
        done = items.size() < task.pageSize;
        messages.addAll(0, page);
        adapter.notifyDataSetChanged();
        listLayer.onLoadSuccess(null, 0, false, !done, page);
        if (loadedListener != null) {
            loadedListener.test();
        }
        onFirstLoaded(done ? topListener : bottomListener);
    }

    @Override
    public void onLoadError(LoadTask task, Exception e, long loadId) {
        e.printStackTrace();
        listLayer.setLoading(false);
        listLayer.onLoadError(0, 0, false, e);
        onFirstLoaded(bottomListener);
    }

    private void onFirstLoaded(VarargPredicate listener) {
        if (!firstLoaded) {
            firstLoaded = true;
            if (listener != null) {
                listener.test();
            }
        }
    }

    private XMPPMessage oldestMessage() {
        for (Object item : messages) {
            XMPPMessage message = (XMPPMessage) item;
            if (message.getGetMessage() != null || message.getSendMessage() != null) {
                return message;
            }
        }
        return null;
    }

    private boolean isShown(XMPPMessage message) {
        String id = stanzaId(message);
        if (id == null) {
            return false;
        }
        for (Object item : messages) {
            if (id.equals(stanzaId((XMPPMessage) item))) {
                return true;
            }
        }
        return false;
    }

    private static String stanzaId(XMPPMessage message) {
        Message stanza = message.isSend ? message.getSendMessage() : message.getGetMessage();
        return stanza == null ? null : stanza.getStanzaId();
    }

    @Override
    public LoadTask getClickExtra() {
        return task;
    }

    @Override
    public boolean shouldTrackVisibleItems() {
        return false;
    }

    @Override
    public boolean shouldLoadVisibleItems() {
        return true;
    }

    @Override
    public void onVisibleItemsChanged(int first, int last, boolean scrollingDown, int visibleCount) {
        if (first == 0 && firstLoaded && !messages.isEmpty() && (pullListener == null || pullListener.test())) {
            loadMore(true);
        }
    }

    /** Rows load their own pictures, so there is nothing to hold during a fling. */
    @Override
    public void pauseLoading() {
    }

    @Override
    public void resumeLoading() {
    }
}
