// Stand-in for the host platform's Row: one result row, read by column name in any case.
package kd.bos.algo;

import java.util.Map;
import java.util.TreeMap;

public class Row {

    private final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public Row(Map<String, Object> values) {
        this.values.putAll(values);
    }

    public Object get(String column) {
        return values.get(column);
    }

    public String getString(String column) {
        Object value = get(column);
        return value == null ? null : value.toString();
    }

    public Long getLong(String column) {
        Object value = get(column);
        return value == null ? null : Long.valueOf(value.toString());
    }

    public Integer getInteger(String column) {
        Object value = get(column);
        return value == null ? null : Integer.valueOf(value.toString());
    }
}
