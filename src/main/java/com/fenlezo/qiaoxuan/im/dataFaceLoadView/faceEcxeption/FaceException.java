/*
 * Checked exception carrying an optional key string that toString appends after the standard
 * description. The constructors that take an Exception wrap it in a new Throwable and use that as
 * the cause. As a result, getCause returns the wrapper, and the original exception sits one level
 * deeper.
 */
package com.fenlezo.qiaoxuan.im.dataFaceLoadView.faceEcxeption;

/**
 * The type Face exception.
 */

public class FaceException extends Exception {
    /**
     * Only the (Exception, String) constructor sets this.
     */
    String key;
    
    protected FaceException() {
        super();
    }
    
    public FaceException(String detailMessage) {
        super(detailMessage);
    }
    
    protected FaceException(String detailMessage, Throwable throwable, boolean enableSuppression,
            boolean writableStackTrace) {
        super(detailMessage, throwable, enableSuppression, writableStackTrace);
    }
    
    protected FaceException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
    
    protected FaceException(Throwable throwable) {
        super(throwable);
    }
    
    protected FaceException(Exception exception) {
        
        super(new Throwable(exception));
        
    }
    
    public FaceException(Exception exception, String key) {
        
        super(new Throwable(exception));
        this.key = key;
    }
    
    @Override
    public void printStackTrace() {
        super.printStackTrace();
    }
    
    @Override
    public String toString() {
        
        // When key was never set, concatenation appends the text null; for example, message x
        // yields a string ending in "xnull".
        return super.toString() + key;
    }
}
