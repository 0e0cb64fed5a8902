/* Stand-in for the data pipeline's source step. */
package com.kingdee.bos.qing.dpp.model.transform.source;

public abstract class AbstractDppSource {
    private String sourceName;
    private String authModelJson;

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getAuthModelJson() {
        return authModelJson;
    }

    public void setAuthModelJson(String authModelJson) {
        this.authModelJson = authModelJson;
    }
}
