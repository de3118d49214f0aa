/*
 * Checked exception that, per its doc, is raised when a face cannot be added. Its four
 * constructors only forward message and cause to Exception.
 */
package com.fenlezo.qiaoxuan.im.dataFaceLoadView.faceEcxeption;

/**
 * Facetype 加入该face异常会抛出
 */
public class NoAddException extends Exception {
    
    public NoAddException() {
        super();
        
    }
    
    public NoAddException(String arg0) {
        super(arg0);
        
    }
    
    public NoAddException(String arg0, Throwable arg1) {
        super(arg0, arg1);
        
    }
    
    public NoAddException(Throwable arg0) {
        super(arg0);
        
    }
    
}
