package com.fenlezo.qiaoxuan.search.model;

import java.io.Serializable;

/**
 * Holds a screen type and a sort type, exposed as getSortType and getOrderType, and can be cloned
 * and compared.
 */
public class SearchScreenSortStatusModel implements Serializable, Cloneable {

    private static final long serialVersionUID = -375738451441965597L;
    /**
     * 记录筛选类型
     */
    public int screen_type = 0;

    /**
     * 记录排序方式
     */
    public int sort_type = -1;

    /**
     * 判断是不是相同状态
     */
    public boolean isSameStatus(SearchScreenSortStatusModel model) {
        // Two models match only when both fields are equal; a null argument throws
        // NullPointerException.
        return screen_type == model.getSortType()
                && sort_type == model.getOrderType();
    }

    public int getSortType() {
        return screen_type;
    }

    public int getOrderType() {
        return sort_type;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
