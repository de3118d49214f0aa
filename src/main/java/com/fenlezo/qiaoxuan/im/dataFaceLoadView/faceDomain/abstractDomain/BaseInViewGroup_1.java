/*
 * Abstract face item that can sit in a view group. It carries an integer viewKey, reports a single
 * item view type, and parses its list data by passing that key to JsonResultParser.parseList.
 * Subclasses must supply loadAllImage, and hit returns no Intent unless overridden.
 */
package com.fenlezo.qiaoxuan.im.dataFaceLoadView.faceDomain.abstractDomain;

import android.content.Intent;

import com.fenlezo.qiaoxuan.im.dataFaceLoadView.faceUI.androidWrap.FaceBaseActivity_1;

import java.io.Serializable;

import unnamed.FaceItemClickListener;
import unnamed.ItemViewFactory;
import unnamed.JsonResultParser;
import unnamed.LoadSession;
import unnamed.LoadTask;

/**
 *    功能:支持放入GroupView,并实现自动加载所有view的能力
 */

public abstract class BaseInViewGroup_1 extends BaseCloneParse_0<BaseInViewGroup_1> implements Serializable, FaceItemClickListener, ItemViewFactory {
    /**
     * parse reads this on each call, so a later setViewKey changes which key subsequent parses
     * use.
     */
    protected int viewKey;// 标识唯一的face
    
    public BaseInViewGroup_1(int viewKey) {
        this.viewKey = viewKey;
    }
    
    public int getViewKey() {
        return viewKey;
    }
    
    public void setViewKey(int viewKey) {
        this.viewKey = viewKey;
    }
    
    /**
     * Every position maps to type 0, which stays inside the single type that getViewTypeCount
     * reports.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }
    
    @Override
    public int getViewTypeCount() {
        return 1;
    }
    
    public abstract void loadAllImage();
    
    @Override
    public void parse(LoadTask task, LoadSession session, String jsonKey, long loadId) {
        JsonResultParser.parseList(jsonKey, getViewKey(), task, session, null, loadId);
    }
    
    public Intent hit(FaceBaseActivity_1 activity, Object... args) {
        return null;
    }
}
