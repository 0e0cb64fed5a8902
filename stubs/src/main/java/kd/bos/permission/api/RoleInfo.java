/* Stand-in for the business platform's role record. */
package kd.bos.permission.api;

public class RoleInfo {
    private final String id;
    private final String name;
    private final String num;
    private final boolean enable;

    public RoleInfo(String id, String name, String num, boolean enable) {
        this.id = id;
        this.name = name;
        this.num = num;
        this.enable = enable;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getNum() { return num; }
    public boolean isEnable() { return enable; }
}
