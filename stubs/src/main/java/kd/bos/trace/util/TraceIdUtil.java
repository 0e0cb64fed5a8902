/* Stand-in for the business platform's tracing: the current request context's trace id. */
package kd.bos.trace.util;

import kd.bos.context.RequestContext;

public class TraceIdUtil {
    public static String getCurrentTraceIdString() {
        RequestContext rc = RequestContext.get();
        return rc == null ? null : rc.getTraceId();
    }
}
