/* Stand-in for the data pipeline's query options of one source read. */
package com.kingdee.bos.qing.dpp.datasource.input;

import java.util.List;

public class QueryOption {
    private String jobName;
    private boolean onlyForMetaQuery;
    private boolean queryLocal = true;
    private List<String> selectFields;

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public boolean isOnlyForMetaQuery() {
        return onlyForMetaQuery;
    }

    public void setOnlyForMetaQuery(boolean onlyForMetaQuery) {
        this.onlyForMetaQuery = onlyForMetaQuery;
    }

    public boolean isQueryLocal() {
        return queryLocal;
    }

    public void setQueryLocal(boolean queryLocal) {
        this.queryLocal = queryLocal;
    }

    public List<String> getSelectFields() {
        return selectFields;
    }

    public void setSelectFields(List<String> selectFields) {
        this.selectFields = selectFields;
    }
}
