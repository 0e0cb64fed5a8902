/* Stand-in for the analysis engine's licence check result. */
package com.kingdee.bos.qing.common.strategy.license;

public class QingLicenseCheckResult {
    private final boolean hasLicense;
    private final String message;

    public QingLicenseCheckResult(boolean hasLicense, String message) {
        this.hasLicense = hasLicense;
        this.message = message;
    }

    public boolean isHasLicense() {
        return hasLicense;
    }

    public String getMessage() {
        return message;
    }
}
