/*
 * Loads a list from the server page by page, adds each page's beans to items, and reports results
 * to a PageListListener. Callers set the url, listener, cacheKey and dataClass, then call refresh
 * or loadNextPage. loadPage builds a URL with page and size parameters and sends it through
 * RequestBuilder with this object as the ResultCallback. The loading flag blocks overlapping
 * requests until onSuccess or onError clears it. A response to page 1 empties items and the set of
 * seen deal ids, so refresh replaces the list rather than extending it.
 */
package unnamed;

import android.text.TextUtils;

import com.fenlezo.qiaoxuan.common.exception.InternalServerException;
import com.fenlezo.qiaoxuan.common.exception.UserLoginException;
import com.fenlezo.qiaoxuan.common.model.BeanWrapper;
import com.fenlezo.qiaoxuan.common.utils.LogUtil;
import com.fenlezo.qiaoxuan.common.views.list.items.SimpleDeal;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

public class PageListLoader<T> implements ResultCallback {
    /**
     * Holds beans from every loaded page; the listener receives this same list object, not a copy.
     */
    public List<T> items = new ArrayList<>();//已加载的全部数据
    public BeanWrapper beanWrapper;//服务器返回的结果
    private String url;
    public String cacheKey = "";
    private PageListListener listener;//页面结果的监听者

    private int currentPage = 1;//当前的页数
    /**
     * The last page whose response had hasNext other than -1; loadNextPage counts from here, not
     * from currentPage.
     */
    private int loadedPage = 1;//loaded的页数
    private boolean loading;//是否在加载
    /**
     * Created on the first success and filled only in append mode.
     */
    private HashSet<String> dealIds;//已添加的dealid，防止添加重复deal
    private boolean appendMode;//去重添加模式
    private String pageNumKey = "pageNum";//默认的key
    private String pageSizeKey = "pageSize";//默认的pageSize
    private int pageSize = 20;//默认的pageSize
    private RequestOptions headers;
    /**
     * Passed to RequestBuilder.setModelClass with each request.
     */
    public Class dataClass;

    public int getLoadedPage() {
        return this.loadedPage;
    }

    public PageListLoader() {
        // Starts with an empty BeanWrapper so getBeanWrapper is non-null before any response
        // arrives.
        this.ensureBeanWrapper();

    }

    private void ensureBeanWrapper() {
        if (beanWrapper == null) {
            beanWrapper = new BeanWrapper();
        } else {
            // An existing wrapper is kept and only its bean list is emptied.
            beanWrapper.allBeans.clear();
        }
    }

    public void refresh() {//重新加载第一页
        loadPage(1);
    }

    public boolean isLoading() {
        return loading;
    }

    public void setAppendMode(boolean append) {
        this.appendMode = append;
    }

    @Override
    public void onError(String result, Throwable throwable) {//加载失败后的结果，根据错误类型进行分派
        // Cleared first, so the next loadPage can proceed even when no listener is set.
        this.loading = false;
        if (this.listener != null) {
            // The network check comes before the type checks, so any failure while offline reports
            // onNoNetwork whatever the throwable is.
            if (!NetworkUtil.isNetworkAvailable()) {//有可能没有网络新建的时候还没有异常
                loading = false;
                listener.onNoNetwork();
            } else if (throwable instanceof ConnectTimeoutException || throwable instanceof SocketTimeoutException) {//网络超时
                // A timeout passes the throwable's message, not the server result, as the result
                // string.
                listener.onRequestFailed(throwable.getMessage(), throwable);
            } else if (throwable instanceof InternalServerException) {//服务器异常
                listener.onServerError(result, throwable);
            } else if (throwable instanceof UserLoginException) {//需要登录
                listener.onLoginRequired(result, throwable);
            } else {
                // Other failures report loadedPage, the last page that loaded, not the page that
                // failed.
                listener.onRequestFailedOnPage(result, throwable, loadedPage);
            }
        }
    }

    @Override
    public void onSuccess(BeanWrapper wrapper) {
        this.loading = false;
        initDealIds();//初始化dealids列表
        // Only a response for page 1 resets items and dealIds; responses for later pages add to
        // them.
        if (this.currentPage == 1) {//如果是重新加载第一页的话就要清空items列表
            if (this.dealIds.size() > 0) {
                this.dealIds.clear();
            }
            this.items.clear();
        }
        this.beanWrapper = wrapper;
        List beans = wrapper.allBeans;//拿到items的对象
        int count = wrapper.getDealCount();

        // After pages 1 and 2 load, a page 3 response with hasNext -1 leaves loadedPage at 2, so
        // loadNextPage asks for page 3 again.
        if (wrapper.hasNext != -1) {
            this.loadedPage = this.currentPage;
        }
        // Only hasNext 0 means no more data; 1 or -1 passes noMore as false.
        boolean noData = wrapper.hasNext == 0;
        if (!AppUtils.isEmptyList(beans)) {//有items代表有数据，否则就没有数据
            // Without append mode, beans are added as they come, duplicates included, and dealIds
            // stays empty.
            if (appendMode) {
                appendUniqueItems(beans);
            } else {
                items.addAll(beans);
            }
        }
        if (this.listener != null) {
            this.listener.onPageLoaded(this.items, beans, this.loadedPage, noData, count);
        }

    }

    private void initDealIds() {
        if (this.dealIds == null) {
            this.dealIds = new HashSet();
        }
    }

    private void appendUniqueItems(List<T> beans) {//过滤重复的deal
        if ((!AppUtils.isEmptyList(beans))) {
            int beanSize = beans.size();
            int appendCounts = 0;
            for (int i = 0; i < beanSize; i++) {
                T payload = beans.get(i);
                // Only SimpleDeal items are deduplicated by deal id; items of any other type are
                // always added.
                if (payload instanceof SimpleDeal) {
                    if (!dealIds.contains(((SimpleDeal) payload).getDealId())) {
                        appendCounts++;
                        items.add(payload);
                        dealIds.add(((SimpleDeal) payload).getDealId());
                    }
                } else {
                    items.add(payload);
                }
            }
        }
    }

    public void loadPage(int page) {
        // This runs before the loading check, so while offline it reports onNoNetwork and clears
        // loading even when a request is in flight. With no listener set, the check is skipped and
        // the request can proceed.
        if (listener != null && !NetworkUtil.isNetworkAvailable()) {//提示是没有网络新建的时候还没有异常，所以没法在异常回调中监听
            loading = false;
            listener.onNoNetwork();
        } else if (this.loading || TextUtils.isEmpty(this.url)) {
            return;
        } else if (page < 1) {
            throw new IllegalArgumentException("PageListRequest: page cannot less than 1.");
        } else {
            this.loading = true;
            this.currentPage = page;
            // The listener must exist and accept the page. Otherwise loading is reset below and
            // nothing is sent, but currentPage has already changed.
            if (this.listener != null && this.listener.canLoadPage(page)) {

                RequestBuilder builder = RequestBuilder.create();
                if (headers != null) {
                    builder.setOptions(headers);
                }
                // The full page URL goes into the params, while setUrl receives cacheKey.
                builder.setParams(new Object[]{buildPageUrl(page)});
                builder.setCallback(this);
                builder.setUrl(cacheKey);
                builder.setModelClass(dataClass);
                builder.execute();
                return;
            }
            loading = false;
        }
    }

    private String buildPageUrl(int page) {
        StringBuilder pageBuilder = new StringBuilder();
        pageBuilder.append(pageNumKey).append("=").append(page).
                append("&").append(pageSizeKey).append("=").append(pageSize);
        String pageUrl;
        // The url "/deals" with page 2 gives "/deals?pageNum=2&pageSize=20"; a url that already
        // contains "?" is joined with "&" instead.
        if (url.indexOf("?") < 0) {
            pageUrl = url + "?" + pageBuilder;
        } else {
            pageUrl = url + "&" + pageBuilder;
        }
        LogUtil.d("pageurl ------------ " + pageUrl);
        return pageUrl;
    }

    public void loadNextPage() {
        // Counting from loadedPage means a page whose response kept hasNext at -1 is asked for
        // again rather than skipped.
        loadPage(loadedPage + 1);
    }

    public void reloadCurrentPage() {
        // currentPage is the last page requested, which may be one that failed or one that
        // canLoadPage refused.
        loadPage(currentPage);
    }

    public BeanWrapper getBeanWrapper() {
        return beanWrapper;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setListener(PageListListener listener) {
        this.listener = listener;
    }
}
