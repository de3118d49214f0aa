package unnamed;

/**
 * 能被统计的页面：activity、fragment 或 H5 通过 tracklogs 报上来的页面。
 */
public interface PageViewInfo {

    /**
     * 页面实例的唯一标识，用来在进入/退出之间找到同一个页面。
     */
    String getObjectName();

    String getPosType();

    String getPageId();

    /**
     * 为 true 时切换到此页面不上报 page_view。
     */
    boolean delayPV();
}
