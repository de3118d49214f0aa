/*
 * A checked exception for login failures that carries a status code in a public field. The status
 * is 500 unless a constructor sets it.
 */
package com.fenlezo.qiaoxuan.common.exception;

// 用户登录异常
public class UserLoginException extends Exception {
    private static final long serialVersionUID = -2841294936395077461L;

    public int status = 500;

    public UserLoginException() {
        super();
    }

    /**
     * Sets only the status and leaves the message null, as the no-arg constructor does.
     */
    public UserLoginException(int status) {
        this.status = status;
    }

    public UserLoginException(String detailMessage, int status) {
        super(detailMessage);
        this.status = status;
    }

    public UserLoginException(String message, Throwable cause, int status) {
        super(message, cause);
        this.status = status;
    }

    public UserLoginException(Throwable cause, int status) {
        super(cause);
        this.status = status;
    }
}
