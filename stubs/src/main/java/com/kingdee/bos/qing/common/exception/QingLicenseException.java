/* Stand-in for the analysis engine's analysis licence exception. */
package com.kingdee.bos.qing.common.exception;

public class QingLicenseException extends AbstractQingIntegratedException {
    public static final QingLicenseException NoLicenseException = new QingLicenseException("no license", 3010002);
    public static final QingLicenseException NotRegisteredUserException = new QingLicenseException("user not registered", 3010003);

    public QingLicenseException(String message) {
        this(message, 1030000);
    }

    public QingLicenseException(String message, int errorCode) {
        super(message, errorCode);
    }
}
