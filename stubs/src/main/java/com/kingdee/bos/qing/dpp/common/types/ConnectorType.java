/* Stand-in for the data pipeline's connector types. */
package com.kingdee.bos.qing.dpp.common.types;

public enum ConnectorType {
    BIZ_SYSTEM_DBCENTER, BIZ_SYSTEM_ENTITY
}
