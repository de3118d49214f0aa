package unnamed;

/**
 * 列表里可曝光统计的数据项。列表停止滚动时，可见的项由 RecyclerViewStatisticOnScrollListener 上报。
 */
public interface StatisticItem {

    boolean isNeedStatistic();

    /**
     * 模块名，空时按 "deallist" 上报。
     */
    String getModelName();

    String getSourceType();

    String getId();
}
