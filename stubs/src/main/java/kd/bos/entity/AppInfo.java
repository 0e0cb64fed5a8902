/* Stand-in for the business platform's app metadata. */
package kd.bos.entity;

import kd.bos.dataentity.entity.ILocaleString;

public class AppInfo {
    private String id;
    private String cloudId;
    private ILocaleString name;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getCloudId() { return cloudId; }
    public void setCloudId(String cloudId) { this.cloudId = cloudId; }
    public ILocaleString getName() { return name; }
    public void setName(ILocaleString name) { this.name = name; }
}
