/*
 * The shared transaction management singleton handed out with the database executor.
 */
package kd.bos.mservice.qingshared.common.db;

import com.kingdee.bos.qing.common.dao.ITransactionManagement;

public class TransactionManagementImpl implements ITransactionManagement {

    private static final TransactionManagementImpl INSTANCE = new TransactionManagementImpl();

    private TransactionManagementImpl() {
    }

    public static TransactionManagementImpl getInstance() {
        return INSTANCE;
    }
}
