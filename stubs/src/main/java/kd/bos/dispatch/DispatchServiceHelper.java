/* Stand-in for the business platform's service dispatch: invokes the service objects registered by app and service name. */
package kd.bos.dispatch;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DispatchServiceHelper {
    /** Service objects keyed by app id + "." + service name. */
    public static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    public static Object invokeService(String appId, String serviceName, String methodName, Object... args) throws Exception {
        Object service = SERVICES.get(appId + "." + serviceName);
        if (service == null) {
            throw new IllegalStateException("no service " + serviceName + " in app " + appId);
        }
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                return method.invoke(service, args);
            }
        }
        throw new NoSuchMethodException(serviceName + "." + methodName);
    }
}
