/* Stand-in for the business platform's form configuration. */
package kd.bos.form;

import kd.bos.dataentity.entity.ILocaleString;

public class FormConfig {
    private String appId;
    private String entityTypeId;
    private boolean customForm;
    private ILocaleString caption;

    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getEntityTypeId() { return entityTypeId; }
    public void setEntityTypeId(String entityTypeId) { this.entityTypeId = entityTypeId; }
    public boolean isCustomForm() { return customForm; }
    public void setCustomForm(boolean customForm) { this.customForm = customForm; }
    public ILocaleString getCaption() { return caption; }
    public void setCaption(ILocaleString caption) { this.caption = caption; }
}
