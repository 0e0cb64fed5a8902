/* Stand-in for the business platform's licence service: it holds no licence and always refuses;
 * only the tenant type and product mode settings and the assign counts it is given are kept. */
package kd.bos.servicehelper.license;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.license.api.LicenseCheckResult;

public class LicenseServiceHelper {
    public static String pubTenantType;
    public static int modeType;
    public static final Map<Long, Integer> ASSIGN_COUNTS = new HashMap<>();

    public static LicenseCheckResult checkGroup(String groupNumber) {
        return new LicenseCheckResult(false, "no licence held for group " + groupNumber);
    }

    public static LicenseCheckResult checkUserInGroup(long userId, Long groupId) {
        return new LicenseCheckResult(false, "user " + userId + " is not in licence group " + groupId);
    }

    public static Set<String> getLicenseModules() {
        return new HashSet<>();
    }

    public static boolean isIsv(String entityNumber) {
        return false;
    }

    public static int getTotalNumber(Long groupId) {
        return 0;
    }

    public static boolean isTemporaryLicense() {
        return true;
    }

    public static String getPubTenantType() {
        return pubTenantType;
    }

    public static int getModeType() {
        return modeType;
    }

    public static void updateLicGroupAssignCount(Map<Long, Integer> groupIdAndCount) {
        ASSIGN_COUNTS.putAll(groupIdAndCount);
    }
}
