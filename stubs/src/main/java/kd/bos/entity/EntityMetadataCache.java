/* Stand-in for the business platform's entity metadata cache: entity types and permission
 * control settings held by entity number in static maps that callers fill. */
package kd.bos.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;

public class EntityMetadataCache {
    public static final Map<String, IDataEntityType> DATA_ENTITY_TYPES = new HashMap<>();
    public static final Map<String, PermissionControlType> PERMISSION_CONTROL_TYPES = new HashMap<>();

    public static IDataEntityType getDataEntityType(String entityNumber) {
        return DATA_ENTITY_TYPES.get(entityNumber);
    }

    public static PermissionControlType getPermissionControlType(String entityNumber) {
        return PERMISSION_CONTROL_TYPES.get(entityNumber);
    }
}
