package unnamed;

import java.util.List;

/**
 * 列表 adapter 交给滚动统计和悬浮翻页控件的数据视图。
 */
public interface ItemAdapter {

    /**
     * adapter 持有的数据（不含 header/footer），下标从 0 起。
     */
    List getList();

    int getHeaderCount();
}
