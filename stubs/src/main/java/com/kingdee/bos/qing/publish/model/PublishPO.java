/* Stand-in for the analysis engine's publication record. */
package com.kingdee.bos.qing.publish.model;

public class PublishPO {
    private String id;
    private String tagId;
    private PublishSourceEnum publishSourceType;

    public void setId(String id) {
        this.id = id;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public PublishSourceEnum getPublishSourceType() {
        return publishSourceType;
    }

    public void setPublishSourceType(PublishSourceEnum publishSourceType) {
        this.publishSourceType = publishSourceType;
    }
}
