/* Stand-in for the business platform's report filter: filter values held by field number. */
package kd.bos.entity.report;

import java.util.LinkedHashMap;
import java.util.Map;

public class FilterInfo {
    private final Map<String, Object> filterItems = new LinkedHashMap<>();

    public void addFilterItem(String fieldNumber, Object value) {
        filterItems.put(fieldNumber, value);
    }

    public Map<String, Object> getFilterItems() {
        return filterItems;
    }
}
