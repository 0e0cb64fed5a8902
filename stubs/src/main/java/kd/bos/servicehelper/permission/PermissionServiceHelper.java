/* Stand-in for the business platform's permission service: roles, users' roles and permission
 * grants held in static collections that callers fill. */
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.permission.api.RoleInfo;

public class PermissionServiceHelper {
    public static final Map<String, RoleInfo> ROLES = new HashMap<>();
    public static final Map<Long, Set<String>> USER_ROLES = new HashMap<>();
    public static final List<PermissionGrant> GRANTS = new ArrayList<>();

    public static RoleInfo getRoleInfos(String roleId) {
        return ROLES.get(roleId);
    }

    public static Set<String> getRolesByUser(Long userId) {
        Set<String> roleIds = USER_ROLES.get(userId);
        return roleIds == null ? new HashSet<>() : new HashSet<>(roleIds);
    }

    public static List<Long> getUsersByRoleID(String roleId) {
        List<Long> userIds = new ArrayList<>();
        for (Map.Entry<Long, Set<String>> entry : USER_ROLES.entrySet()) {
            if (entry.getValue().contains(roleId)) {
                userIds.add(entry.getKey());
            }
        }
        return userIds;
    }

    public static boolean checkPermission(Long userId, String appId, String itemId, String permItemId) {
        for (PermissionGrant grant : GRANTS) {
            if (grant.userId == userId && grant.appId.equals(appId) && grant.itemId.equals(itemId)
                    && grant.permItemId.equals(permItemId)) {
                return true;
            }
        }
        return false;
    }
}
