/* Stand-in for the business platform's app service: apps read from AppMetadataCache.APPS, menus
 * held by app id and menu id in a static map that callers fill. */
package kd.bos.servicehelper.devportal;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.devportal.AppMenuElement;

public class BizAppServiceHelp {
    public static final Map<String, Map<String, AppMenuElement>> MENUS = new HashMap<>();

    public static String getAppNumByAppId(String appId) {
        for (Map.Entry<String, AppInfo> entry : AppMetadataCache.APPS.entrySet()) {
            if (Objects.equals(appId, entry.getValue().getId())) {
                return entry.getKey();
            }
        }
        return null;
    }

    public static String getAppIdByAppNumber(String appNumber) {
        AppInfo app = AppMetadataCache.getAppInfo(appNumber);
        return app == null ? null : app.getId();
    }

    public static AppMenuElement getAppMenuById(String appId, String appMenuId) {
        Map<String, AppMenuElement> menus = MENUS.get(appId);
        return menus == null ? null : menus.get(appMenuId);
    }
}
