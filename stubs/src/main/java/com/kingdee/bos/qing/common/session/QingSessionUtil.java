/* Stand-in for the analysis engine's session store: the global session is a static map that callers fill. */
package com.kingdee.bos.qing.common.session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class QingSessionUtil {
    private static final GlobalSession GLOBAL = new GlobalSession();

    public static GlobalSession getGlobalQingSessionImpl() {
        return GLOBAL;
    }

    public static class GlobalSession {
        private final Map<String, String> values = new ConcurrentHashMap<>();

        public String get(String key) {
            return values.get(key);
        }

        public void put(String key, String value) {
            values.put(key, value);
        }
    }
}
