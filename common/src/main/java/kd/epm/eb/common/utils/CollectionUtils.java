/*
 * Null-tolerant emptiness checks. isNotEmpty is true only for a non-null collection or map with at
 * least one entry.
 */
package kd.epm.eb.common.utils;

import java.util.Collection;
import java.util.Map;

public class CollectionUtils {

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }
}
