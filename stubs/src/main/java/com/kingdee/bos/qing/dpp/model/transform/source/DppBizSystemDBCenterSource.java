/* Stand-in for the data pipeline's business-system DB-center source step: a table of an app. */
package com.kingdee.bos.qing.dpp.model.transform.source;

public class DppBizSystemDBCenterSource extends AbstractDppSource {
    private String appNumber;
    private String tableName;

    public String getAppNumber() {
        return appNumber;
    }

    public void setAppNumber(String appNumber) {
        this.appNumber = appNumber;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
