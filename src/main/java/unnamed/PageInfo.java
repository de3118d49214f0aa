/*
 * A snapshot of a PageViewInfo: its getters are read once at construction, so later changes on the
 * source page are not seen. objectName comes from the caller, not from the source. The no-arg
 * instance answers "" and false.
 */
package unnamed;

/**
 * PagePosManager 记下的一个页面。进入时把页面的标识拷一份，不持有 activity/fragment 本身。
 * 无参构造是"还没有当前页面"时用的空页面。
 */
public class PageInfo implements PageViewInfo {
    private String objectName = "";
    private String posType = "";
    private String pageId = "";
    private boolean delayPV;

    public PageInfo() {
    }

    /**
     * pageViewInfo must be non-null, since each getter is called on it.
     */
    public PageInfo(PageViewInfo pageViewInfo, String objectName) {
        this.objectName = objectName;
        this.posType = pageViewInfo.getPosType();
        this.pageId = pageViewInfo.getPageId();
        this.delayPV = pageViewInfo.delayPV();
    }

    @Override
    public String getObjectName() {
        return objectName;
    }

    @Override
    public String getPosType() {
        return posType;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public boolean delayPV() {
        return delayPV;
    }
}
