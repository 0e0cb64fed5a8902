/* Stand-in for the analysis engine's schedule-execute DAO interface. */
package com.kingdee.bos.qing.schedule.dao;

import java.sql.SQLException;

public interface IScheduleExecuteDao {
    int findPaySizeByTenantId(String tenantId) throws SQLException;
}
