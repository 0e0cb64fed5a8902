/* Stand-in for the analysis engine's base exception, carrying an error code. */
package com.kingdee.bos.qing.common.exception;

public abstract class AbstractQingException extends Exception {
    private final int errorCode;

    protected AbstractQingException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
