/*
 * A QingContext for the platform: user, tenant and account taken from the thread's RequestContext
 * or from a given one.
 */
package kd.bos.mservice.qingshared.common.context;

import com.kingdee.bos.qing.common.context.QingContext;

import kd.bos.context.RequestContext;

public class QingIntegratedContext extends QingContext {

    public QingIntegratedContext() {
        this(RequestContext.get());
    }

    public QingIntegratedContext(RequestContext requestContext) {
        this.userId = requestContext.getUserId();
        this.tenantId = requestContext.getTenantId();
        this.accountId = requestContext.getAccountId();
    }
}
