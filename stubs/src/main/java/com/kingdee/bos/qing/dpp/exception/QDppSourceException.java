/* Stand-in for the data pipeline's source exception. */
package com.kingdee.bos.qing.dpp.exception;

public class QDppSourceException extends Exception {
    public QDppSourceException(String message) {
        super(message);
    }

    public QDppSourceException(String message, Throwable cause) {
        super(message, cause);
    }
}
