/*
 * Turns an id-like value into a Long.
 */
package kd.epm.eb.common.utils;

public class ConvertUtils {

    /** Null or blank gives 0. */
    public static Long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        // Numbers pass through longValue, so 3.9 becomes 3. Strings are trimmed, so " 42 " gives
        // 42, and a non-numeric string throws NumberFormatException.
        return value == null || value.toString().isBlank() ? 0L : Long.valueOf(value.toString().trim());
    }
}
