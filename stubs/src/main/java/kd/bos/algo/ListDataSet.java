/* Stand-in for the business platform's algo engine: a data set over rows held in a list
 * (column names matched without regard to case). */
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ListDataSet implements DataSet {
    private final Iterator<Map<String, Object>> rows;

    public ListDataSet(List<Map<String, Object>> rows) {
        this.rows = rows.iterator();
    }

    public boolean hasNext() {
        return rows.hasNext();
    }

    public Row next() {
        Map<String, Object> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        row.putAll(rows.next());
        return field -> {
            Object value = row.get(field);
            return value == null ? null : String.valueOf(value);
        };
    }

    public void close() {
    }
}
