/*
 * Unchecked exception with four constructors, each forwarding message and cause unchanged to
 * RuntimeException; it adds no state of its own.
 */
package com.fenlezo.qiaoxuan.im.dataFaceLoadView.faceEcxeption;

public class DevException extends RuntimeException {
    public DevException() {
    }
    
    public DevException(String detailMessage) {
        super(detailMessage);
    }
    
    public DevException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
    
    public DevException(Throwable throwable) {
        super(throwable);
    }
}
