/*
 * Abstract base that makes a response parser serializable and cloneable: clone uses Object.clone
 * for a shallow field copy, and getSelfValue returns this same instance whatever task or JSON it
 * is given.
 */
package com.fenlezo.qiaoxuan.im.dataFaceLoadView.faceDomain.abstractDomain;

import java.io.Serializable;

import unnamed.JsonObjectWrapper;
import unnamed.LoadTask;
import unnamed.ResponseParser;

/**
 *    功能: faceParse 实现clone
 */

public abstract class BaseCloneParse_0<FaceParseClone> implements Serializable, Cloneable, ResponseParser {
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    
    /**
     * 默认返回自身
     */
    public ResponseParser getSelfValue(LoadTask task, JsonObjectWrapper json) throws Exception {
        return this;
    }
}
