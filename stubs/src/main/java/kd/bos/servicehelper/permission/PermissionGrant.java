/* Stand-in for a permission the business platform grants a user: app, permission item and permission id. */
package kd.bos.servicehelper.permission;

public class PermissionGrant {
    public final long userId;
    public final String appId;
    public final String itemId;
    public final String permItemId;

    public PermissionGrant(long userId, String appId, String itemId, String permItemId) {
        this.userId = userId;
        this.appId = appId;
        this.itemId = itemId;
        this.permItemId = permItemId;
    }
}
