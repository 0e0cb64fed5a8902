/* Stand-in for the analysis engine's resource manager base. */
package com.kingdee.bos.qing.resource;

import com.kingdee.bos.qing.common.context.QingContext;
import com.kingdee.bos.qing.common.exception.AbstractQingIntegratedException;

import java.sql.SQLException;

public abstract class AbstractResourceManager {
    protected final QingContext qingContext;

    protected AbstractResourceManager(QingContext qingContext) {
        this.qingContext = qingContext;
    }

    public abstract boolean hasResourceManager();

    public abstract int getLicenseStorageSize() throws AbstractQingIntegratedException, SQLException;
}
