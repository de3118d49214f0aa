package unnamed;

/**
 * 一行里包含多个子项的统计项（如横滑模块），子项跟在本项之后逐个上报。
 */
public interface StatisticItemGroup extends StatisticItem {

    StatisticItem[] getItems();
}
