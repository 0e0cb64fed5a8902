/* Stand-in for the analysis engine's tenant settings, read from system properties. */
package com.kingdee.bos.qing.util;

public class SystemPropertyUtil {
    public static int getTenantInt(String key, int defaultValue) {
        return Integer.getInteger(key, defaultValue);
    }
}
