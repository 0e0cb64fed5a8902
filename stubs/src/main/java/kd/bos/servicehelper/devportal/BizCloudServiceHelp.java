/* Stand-in for the business platform's cloud service: clouds held by cloud id in a static map
 * that callers fill; an app's cloud is found through AppMetadataCache.APPS. */
package kd.bos.servicehelper.devportal;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;

public class BizCloudServiceHelp {
    public static final Map<String, DynamicObject> CLOUDS = new HashMap<>();

    public static DynamicObject getBizCloudByID(String cloudId) {
        return CLOUDS.get(cloudId);
    }

    public static DynamicObject getBizCloudByAppID(String appId) {
        for (AppInfo app : AppMetadataCache.APPS.values()) {
            if (Objects.equals(appId, app.getId())) {
                return CLOUDS.get(app.getCloudId());
            }
        }
        return null;
    }
}
