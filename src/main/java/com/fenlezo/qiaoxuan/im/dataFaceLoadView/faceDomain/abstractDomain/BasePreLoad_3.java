/*
 * Adds a preload flag on top of BaseAutoLoadCache_2: preLoad sets it and isPreLoaded reports it.
 * Nothing in this class clears it, and preSize returns a fixed 3.
 */
package com.fenlezo.qiaoxuan.im.dataFaceLoadView.faceDomain.abstractDomain;

import java.io.Serializable;

import unnamed.PreLoadable;

/**
 *    功能:实现预加载能力
 */

public abstract class BasePreLoad_3 extends BaseAutoLoadCache_2 implements Serializable, PreLoadable {
    
    boolean isPreLoad;
    
    public BasePreLoad_3(int viewKey) {
        super(viewKey);
    }
    
    @Override
    public void preLoad() {
        isPreLoad = true;
    }
    
    @Override
    public boolean isPreLoaded() {
        return isPreLoad;
    }
    
    public int preSize() {
        return 3;
    }
}
