/*
 * Checked FaceException subtype for JSON parse failures that makes the parent's protected
 * constructors public, each passing its arguments straight through. It never sets the inherited
 * key, so its toString ends in null.
 */
package com.fenlezo.qiaoxuan.im.dataFaceLoadView.faceEcxeption;

/**
 * The type Json parse exception.
 */

public class JsonParseException extends FaceException {
    
    public JsonParseException() {
        super();
    }
    
    public JsonParseException(String detailMessage) {
        super(detailMessage);
    }
    
    public JsonParseException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
    
    public JsonParseException(Throwable throwable) {
        super(throwable);
    }
    
    /**
     * An Exception argument picks this overload over the Throwable one, so the exception ends up
     * wrapped in an extra Throwable by FaceException.
     */
    public JsonParseException(Exception exception) {
        super(exception);
    }
    
    public JsonParseException(String detailMessage, Throwable throwable, boolean enableSuppression,
            boolean writableStackTrace) {
        super(detailMessage, throwable, enableSuppression, writableStackTrace);
    }
}
