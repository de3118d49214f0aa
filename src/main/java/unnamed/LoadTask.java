/*
 * The list layer reads a list load's settings from this object. The public fields may change after
 * construction; url, cache and params are fixed once built. JsonResultParser clones getCache once
 * for each JSON object it parses.
 */
package unnamed;

import com.fenlezo.qiaoxuan.im.dataFaceLoadView.faceDomain.abstractDomain.BaseInViewGroup_1;

/**
 * One list load: the address and parameters of its request, and the item (cache) that every
 * loaded item is cloned from.
 */
public class LoadTask<T extends BaseInViewGroup_1> {
    public int loadMode;
    public int mode;
    public int pageSize;
    public boolean autoLoad;
    public boolean refreshable;
    public boolean finished;
    public boolean keepAlive;
    /**
     * Not set by the constructor, so it stays 1 unless a caller assigns it.
     */
    public int maxAttempts = 1;
    private String url;
    private T cache;
    private SearchParams params;

    public LoadTask(int loadMode, int mode, int pageSize, boolean autoLoad, boolean refreshable, boolean finished,
                    String url, T cache, SearchParams params) {
        this.loadMode = loadMode;
        this.mode = mode;
        this.pageSize = pageSize;
        this.autoLoad = autoLoad;
        this.refreshable = refreshable;
        this.finished = finished;
        this.url = url;
        this.cache = cache;
        this.params = params;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Serves as the template item; callers clone it rather than fill it, so it is never modified
     * by a load.
     */
    public T getCache() {
        return cache;
    }

    public SearchParams getParams() {
        return params;
    }
}
