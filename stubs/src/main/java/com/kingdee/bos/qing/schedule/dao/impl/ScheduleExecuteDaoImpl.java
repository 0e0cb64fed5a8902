/* Stand-in for the analysis engine's schedule-execute DAO: reads a tenant's paid size from its table. */
package com.kingdee.bos.qing.schedule.dao.impl;

import com.kingdee.bos.qing.common.dao.IDBExcuter;
import com.kingdee.bos.qing.schedule.dao.IScheduleExecuteDao;

import java.sql.SQLException;

public class ScheduleExecuteDaoImpl implements IScheduleExecuteDao {
    private final IDBExcuter dbExcuter;

    public ScheduleExecuteDaoImpl(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    @Override
    public int findPaySizeByTenantId(String tenantId) throws SQLException {
        return dbExcuter.query("SELECT FPAYSIZE FROM T_QING_TENANT_PAYSIZE WHERE FTENANTID = ?", new Object[] { tenantId },
                rs -> rs.next() ? rs.getInt(1) : 0);
    }
}
