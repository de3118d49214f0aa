package com.fenlezo.qiaoxuan.im.dataFaceLoadView.faceDomain.abstractDomain;

import java.io.Serializable;

import unnamed.JsonObjectWrapper;
import unnamed.LoadSession;
import unnamed.LoadTask;

/**
 *    功能:自己加载列表数据
 */

public abstract class BaseAutoLoadCache_2 extends BaseInViewGroup_1 implements Serializable {

    public BaseAutoLoadCache_2(int viewKey) {
        super(viewKey);
    }

    /**
     * Starts the task's request; the answer goes to parse, the items to the session. Answers
     * whether a request was started.
     */
    public abstract boolean loadTrueByHttp(LoadTask task, LoadSession session, long loadId);

    /**
     * Hook for settings carried by a load's answer; none by default.
     */
    protected void loadSettingByJson(LoadTask task, Object answer, LoadSession session, JsonObjectWrapper json) {
    }
}
