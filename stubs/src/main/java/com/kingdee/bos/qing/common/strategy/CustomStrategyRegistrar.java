/* Stand-in for the analysis engine's strategy registry: finds registered strategies with ServiceLoader. */
package com.kingdee.bos.qing.common.strategy;

import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

public class CustomStrategyRegistrar {
    private static final Map<Class<?>, Object> STRATEGIES = new ConcurrentHashMap<>();

    public static <T> T getStrategy(Class<T> type) {
        Object strategy = STRATEGIES.get(type);
        if (strategy == null) {
            Iterator<T> found = ServiceLoader.load(type).iterator();
            if (!found.hasNext()) {
                return null;
            }
            strategy = found.next();
            STRATEGIES.put(type, strategy);
        }
        return type.cast(strategy);
    }
}
