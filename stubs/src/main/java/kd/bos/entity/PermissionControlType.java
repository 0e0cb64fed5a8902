/* Stand-in for the business platform's entity permission control setting. */
package kd.bos.entity;

public class PermissionControlType {
    private final String dimension;

    public PermissionControlType(String dimension) {
        this.dimension = dimension;
    }

    public String getDimension() {
        return dimension;
    }
}
