/* Stand-in for the analysis engine's database strategy interface. */
package com.kingdee.bos.qing.common.strategy;

import com.kingdee.bos.qing.common.dao.IDBExcuter;

public interface ICustomDBStrategy {
    IDBExcuter getDBExecutor();
}
