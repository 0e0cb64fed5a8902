/* Stand-in for the business platform's app metadata cache: apps held by app number in a static
 * map that callers fill. */
package kd.bos.entity;

import java.util.HashMap;
import java.util.Map;

public class AppMetadataCache {
    public static final Map<String, AppInfo> APPS = new HashMap<>();

    public static AppInfo getAppInfo(String appNumber) {
        return APPS.get(appNumber);
    }
}
