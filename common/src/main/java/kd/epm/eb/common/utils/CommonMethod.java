/*
 * Default methods that give implementing classes an emptiness test and the current user id.
 */
package kd.epm.eb.common.utils;

import java.util.Collection;
import java.util.Map;

public interface CommonMethod {

    /** False for null, blank, 0, an empty collection or map. */
    default boolean notEmpty(Object value) {
        if (value instanceof Number) {
            // Numbers are compared through doubleValue, so 0, 0L and 0.0 all count as empty, while
            // 0.5 counts as present.
            return ((Number) value).doubleValue() != 0;
        }
        if (value instanceof Collection) {
            return !((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return !((Map<?, ?>) value).isEmpty();
        }
        // Any other value is judged by its toString, so "  " counts as empty.
        return value != null && !value.toString().isBlank();
    }

    default Long getUserId() {
        return UserUtils.getUserId();
    }
}
