/*
 * Asks the licence service about data-platform entitlement codes: a comma-separated list is
 * entitled when the tenant holds any one of its codes.
 */
package kd.bos.mservice.qing.common.security;

import kd.bos.servicehelper.license.LicenseServiceHelper;

public class TrialLicenseCheckerUtil {

    public static boolean getIqaCheck(String groupNumbers) {
        for (String groupNumber : groupNumbers.split(",")) {
            if (LicenseServiceHelper.checkGroup(groupNumber.trim()).getHasLicense()) {
                return true;
            }
        }
        return false;
    }
}
