/* Stand-in for the analysis engine's request context: who and where a call runs, current per thread. */
package com.kingdee.bos.qing.common.context;

public class QingContext {
    private static final ThreadLocal<QingContext> CURRENT = new ThreadLocal<>();

    protected String userId;
    protected String tenantId;
    protected String accountId;

    public static QingContext getCurrent() {
        return CURRENT.get();
    }

    public static void setCurrent(QingContext context) {
        CURRENT.set(context);
    }

    public String getUserId() {
        return userId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getAccountId() {
        return accountId;
    }
}
