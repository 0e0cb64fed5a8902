/* Stand-in for the business platform's request context: a plain bean, the current one kept per thread. */
package kd.bos.context;

import kd.bos.lang.Lang;

public class RequestContext {
    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();

    private String userId, tenantId, tenantCode, accountId, traceId, userAgent, client, globalSessionId;
    private long orgId;
    private Lang lang;

    public static RequestContext get() {
        return CURRENT.get();
    }

    public static void set(RequestContext rc) {
        CURRENT.set(rc);
    }

    public static RequestContext create(boolean setCurrent) {
        RequestContext rc = new RequestContext();
        if (setCurrent) {
            set(rc);
        }
        return rc;
    }

    public long getCurrUserId() {
        return Long.parseLong(userId);
    }

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getTenantId() { return tenantId; }
    public void setTenantId(String tenantId) { this.tenantId = tenantId; }
    public String getTenantCode() { return tenantCode; }
    public void setTenantCode(String tenantCode) { this.tenantCode = tenantCode; }
    public String getAccountId() { return accountId; }
    public void setAccountId(String accountId) { this.accountId = accountId; }
    public String getTraceId() { return traceId; }
    public void setTraceId(String traceId) { this.traceId = traceId; }
    public String getUserAgent() { return userAgent; }
    public void setUserAgent(String userAgent) { this.userAgent = userAgent; }
    public String getClient() { return client; }
    public void setClient(String client) { this.client = client; }
    public String getGlobalSessionId() { return globalSessionId; }
    public void setGlobalSessionId(String globalSessionId) { this.globalSessionId = globalSessionId; }
    public long getOrgId() { return orgId; }
    public void setOrgId(long orgId) { this.orgId = orgId; }
    public Lang getLang() { return lang; }
    public void setLang(Lang lang) { this.lang = lang; }
}
