/* Stand-in for the analysis engine's environment check: public cloud when the system property qing.dw.public.cloud is true. */
package com.kingdee.bos.qing.util;

public class DwEnvUtil {
    public static boolean isPublicCloud() {
        return Boolean.getBoolean("qing.dw.public.cloud");
    }
}
