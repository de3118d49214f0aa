/*
 * Unchecked exception for a face UI load that finds the app has switched to another page. Its
 * constructors forward message and cause to RuntimeException.
 */
package com.fenlezo.qiaoxuan.im.dataFaceLoadView.faceEcxeption;

/**
 * Face ui加载过程切换到当前其他页面抛出的异常,
 */
public class ChangeToOtherActivityException extends RuntimeException {
    public ChangeToOtherActivityException() {
    }
    
    public ChangeToOtherActivityException(String detailMessage) {
        super(detailMessage);
    }
    
    public ChangeToOtherActivityException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
    
    public ChangeToOtherActivityException(Throwable throwable) {
        super(throwable);
    }
    
    protected ChangeToOtherActivityException(String detailMessage, Throwable throwable, boolean enableSuppression,
            boolean writableStackTrace) {
        // The suppression and stack-trace flags are accepted but not passed on, so this form
        // behaves like the two-argument constructor.
        super(detailMessage, throwable);
    }
}
