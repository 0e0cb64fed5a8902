/* Stand-in for the analysis engine's report licence exception. */
package com.kingdee.bos.qing.common.exception;

public class QingReportLicenseException extends AbstractQingIntegratedException {
    public static final QingReportLicenseException NoLicenseException = new QingReportLicenseException("no report license", 3010005);
    public static final QingReportLicenseException NotRegisteredUserException = new QingReportLicenseException("report user not registered", 3010006);

    public QingReportLicenseException(String message, int errorCode) {
        super(message, errorCode);
    }
}
