/* Stand-in for the analysis engine's exception raised by integrated platform code. */
package com.kingdee.bos.qing.common.exception;

public abstract class AbstractQingIntegratedException extends AbstractQingException {
    protected AbstractQingIntegratedException(String message, int errorCode) {
        super(message, errorCode);
    }
}
