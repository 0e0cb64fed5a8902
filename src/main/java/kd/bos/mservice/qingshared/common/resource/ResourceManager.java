/*
 * Supplies platform-specific resource management for a Qing context: shared database executor and
 * transaction singletons, a check on whether resource management applies, and the licensed storage
 * size. The storage size comes from the license first and falls back to the tenant's paid size.
 * That paid size is read through a schedule-execute DAO built on the same shared executor.
 */
package kd.bos.mservice.qingshared.common.resource;

import com.kingdee.bos.qing.common.context.QingContext;
import com.kingdee.bos.qing.common.dao.IDBExcuter;
import com.kingdee.bos.qing.common.dao.ITransactionManagement;
import com.kingdee.bos.qing.common.exception.AbstractQingIntegratedException;
import com.kingdee.bos.qing.resource.AbstractResourceManager;
import com.kingdee.bos.qing.schedule.dao.IScheduleExecuteDao;
import com.kingdee.bos.qing.schedule.dao.impl.ScheduleExecuteDaoImpl;
import com.kingdee.bos.qing.util.DwEnvUtil;

import java.sql.SQLException;

import kd.bos.mservice.qing.common.security.QingLicenseHelper;
import kd.bos.mservice.qingshared.common.db.DBExcuterImpl;
import kd.bos.mservice.qingshared.common.db.TransactionManagementImpl;

/**
 * 平台相关的资源管理器
 */
public class ResourceManager extends AbstractResourceManager {
    
    private IDBExcuter dbExcuter  = DBExcuterImpl.getInstance();

    private ITransactionManagement tx = TransactionManagementImpl.getInstance();
    
    private IScheduleExecuteDao scheduleExecuteDao;
    
    public ResourceManager(QingContext qingContext) {
        super(qingContext);
    }

    /**
     * Built on first call and then reused, so the DAO always shares the instance's database
     * executor.
     */
    private IScheduleExecuteDao getScheduleExecuteDao() {
        if (scheduleExecuteDao == null) {
            scheduleExecuteDao = new ScheduleExecuteDaoImpl(dbExcuter);
        }
        return scheduleExecuteDao;
    }

    public IDBExcuter getDBExcuter() {
        return this.dbExcuter;
    }
    
    public ITransactionManagement getTx() {
        return this.tx;
    }
         
    @Override
    public boolean hasResourceManager() {
        // A set system property overrides the environment check, and parseBoolean yields true only
        // for "true" in any case, so a value such as "yes" gives false.
        String isPubProperty = System.getProperty("qing.resource.manager.public.tenant");
        if (isPubProperty != null) {
            return Boolean.parseBoolean(isPubProperty);
        }
        
        return DwEnvUtil.isPublicCloud();
    }
    
    

    @Override
    public int getLicenseStorageSize()
            throws AbstractQingIntegratedException, SQLException {
        String tenantId = this.qingContext.getTenantId();
        int licenseStorageSize = QingLicenseHelper.getQingStorageSize();
        //如果没有从许可中获取到存储大小, 再去订单中获取
        if (licenseStorageSize == 0) {
        	// The tenant's paid size is returned unchecked, so it may still be zero.
        	licenseStorageSize = getScheduleExecuteDao().findPaySizeByTenantId(tenantId);
        }
    	
    	return licenseStorageSize;
    }
}
