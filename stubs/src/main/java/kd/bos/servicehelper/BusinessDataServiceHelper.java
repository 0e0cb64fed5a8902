/* Stand-in for the business platform's data service: rows held per entity name in a static map
 * that callers fill; a row is loaded when it meets every "=" filter. */
package kd.bos.servicehelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static final Map<String, List<DynamicObject>> ROWS = new HashMap<>();

    public static DynamicObject loadSingleFromCache(String entityName, String selectProperties, QFilter[] filters) {
        List<DynamicObject> rows = ROWS.get(entityName);
        if (rows == null) {
            return null;
        }
        for (DynamicObject row : rows) {
            boolean match = true;
            for (QFilter filter : filters) {
                match &= "=".equals(filter.getCP()) && Objects.equals(row.get(filter.getProperty()), filter.getValue());
            }
            if (match) {
                return row;
            }
        }
        return null;
    }
}
