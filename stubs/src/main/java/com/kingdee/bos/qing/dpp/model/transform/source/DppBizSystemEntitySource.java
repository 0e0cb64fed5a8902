/* Stand-in for the data pipeline's business-system entity source step: an entity path and its entry entities. */
package com.kingdee.bos.qing.dpp.model.transform.source;

public class DppBizSystemEntitySource extends AbstractDppSource {
    private String entityPath;
    private String entryEntityName;

    public String getEntityPath() {
        return entityPath;
    }

    public void setEntityPath(String entityPath) {
        this.entityPath = entityPath;
    }

    public String getEntryEntityName() {
        return entryEntityName;
    }

    public void setEntryEntityName(String entryEntityName) {
        this.entryEntityName = entryEntityName;
    }
}
