/* Stand-in for the business platform's data entity: property values held by name. */
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

public class DynamicObject {
    private final Map<String, Object> values = new HashMap<>();

    public Object get(String name) {
        return values.get(name);
    }

    public ILocaleString getLocaleString(String name) {
        return (ILocaleString) values.get(name);
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }
}
