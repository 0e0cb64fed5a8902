/* Stand-in for the business platform's user service: users held by id in a static map that
 * callers fill (keys id (Long), username, name, number, enable (Boolean), entryentity). */
package kd.bos.servicehelper.user;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserServiceHelper {
    public static final Map<Long, Map<String, Object>> USERS = new HashMap<>();

    public static List<Map<String, Object>> get(List<Long> userIds, String[] properties, Object options) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Long userId : userIds) {
            Map<String, Object> user = USERS.get(userId);
            if (user != null) {
                Map<String, Object> selected = new HashMap<>();
                for (String property : properties) {
                    String key = property.split("\\.")[0];
                    if (user.containsKey(key)) {
                        selected.put(key, user.get(key));
                    }
                }
                result.add(selected);
            }
        }
        return result;
    }

    public static Map<String, Object> getUserInfoByID(Long userId) {
        Map<String, Object> user = USERS.get(userId);
        return user == null ? null : new HashMap<>(user);
    }

    public static List<Map<String, Object>> getUserInfoByID(List<Long> userIds) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Long userId : userIds) {
            Map<String, Object> user = getUserInfoByID(userId);
            if (user != null) {
                result.add(user);
            }
        }
        return result;
    }

    public static boolean isUserEnable(long userId) {
        Map<String, Object> user = USERS.get(userId);
        return user != null && Boolean.TRUE.equals(user.get("enable"));
    }

    public static Map<Long, Boolean> isUserEnable(List<Long> userIds) {
        Map<Long, Boolean> result = new LinkedHashMap<>();
        for (Long userId : userIds) {
            if (USERS.containsKey(userId)) {
                result.put(userId, isUserEnable(userId));
            }
        }
        return result;
    }
}
