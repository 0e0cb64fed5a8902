/* Stand-in for the analysis engine's modeler licence exception. */
package com.kingdee.bos.qing.common.exception;

public class QingModelerLicenseException extends AbstractQingIntegratedException {
    public static final QingModelerLicenseException NoLicenseException = new QingModelerLicenseException("no modeler license", 3010008);

    public QingModelerLicenseException(String message, int errorCode) {
        super(message, errorCode);
    }
}
