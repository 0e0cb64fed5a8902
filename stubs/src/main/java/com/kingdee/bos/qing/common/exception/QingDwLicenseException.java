/* Stand-in for the analysis engine's data-platform licence exception. */
package com.kingdee.bos.qing.common.exception;

public class QingDwLicenseException extends AbstractQingIntegratedException {
    public QingDwLicenseException(String message, int errorCode) {
        super(message, errorCode);
    }
}
