/*
 * Converts an id to Long by the rules of ConvertUtils.toLong, so null or blank gives 0.
 */
package kd.epm.eb.common.utils;

public class IDUtils {

    public static Long toLong(Object id) {
        return ConvertUtils.toLong(id);
    }
}
