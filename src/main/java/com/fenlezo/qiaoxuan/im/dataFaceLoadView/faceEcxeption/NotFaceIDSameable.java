/*
 * Unchecked exception signalling that a face lacks equals and hashCode and so cannot serve as a
 * set or map key. Its constructors pass message and cause straight to RuntimeException.
 */
package com.fenlezo.qiaoxuan.im.dataFaceLoadView.faceEcxeption;

/**
 *    功能:提示当前face  未实现equals and hash code 无法作为 set map 的key
 */

public class NotFaceIDSameable extends RuntimeException {
    public NotFaceIDSameable() {
    }
    
    public NotFaceIDSameable(String detailMessage) {
        super(detailMessage);
    }
    
    public NotFaceIDSameable(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
    
    public NotFaceIDSameable(Throwable throwable) {
        super(throwable);
    }
}
