/*
 * The project's database strategy, registered for the engine: hands out the shared executor.
 */
package kd.bos.mservice.qingshared.common.db;

import com.kingdee.bos.qing.common.dao.IDBExcuter;
import com.kingdee.bos.qing.common.strategy.ICustomDBStrategy;

public class CustomDBStrategyImpl implements ICustomDBStrategy {

    @Override
    public IDBExcuter getDBExecutor() {
        return DBExcuterImpl.getInstance();
    }
}
