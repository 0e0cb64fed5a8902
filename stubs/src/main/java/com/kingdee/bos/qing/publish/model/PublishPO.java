/* Stand-in for the analysis engine's publication record. */
package com.kingdee.bos.qing.publish.model;

public class PublishPO {
    private String id;
    private String tagId;
    private PublishSourceEnum publishSourceType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTagId() {
        return tagId;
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
