/*
 * Base for presenters: subclasses share one DisposableHolder and release() clears it; ERROR_TYPE
 * tells network errors from data errors.
 */
package com.fenlezo.qiaoxuan.im.presenter;

import unnamed.DisposableHolder;

public abstract class IMBasePresenter {
    public enum ERROR_TYPE {
        NET,
        DATA
    }

    protected DisposableHolder helper = new DisposableHolder();

    public void release() {

        helper.clear();
    }


}
