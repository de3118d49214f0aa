/*
 * A checked exception that carries an HTTP-style status code in a public, mutable field. The
 * status defaults to 500 when a constructor does not set it.
 */
package com.fenlezo.qiaoxuan.common.exception;

// 服务器内部异常
public class InternalServerException extends Exception {
    private static final long serialVersionUID = -2841294936395077461L;

    public int status = 500;

    public InternalServerException() {
        super();
    }

    /**
     * The message is built from the status, so a status of 404 gives the message "status: 404".
     */
    public InternalServerException(int status) {
        super(String.format("status: %s", status));
        this.status = status;
    }

    public InternalServerException(String detailMessage, int status) {
        super(detailMessage);
        this.status = status;
    }

    public InternalServerException(String message, Throwable cause, int status) {
        super(message, cause);
        this.status = status;
    }

    public InternalServerException(Throwable cause, int status) {
        super(cause);
        this.status = status;
    }
}
