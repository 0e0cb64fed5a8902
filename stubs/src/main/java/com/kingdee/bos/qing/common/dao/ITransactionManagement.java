/* Stand-in for the analysis engine's transaction management interface; no member is called. */
package com.kingdee.bos.qing.common.dao;

public interface ITransactionManagement {
}
