/* Stand-in for the analysis engine's collection helpers. */
package com.kingdee.bos.qing.util;

import java.util.Collection;

public class CollectionUtils {
    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }
}
