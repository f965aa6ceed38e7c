/*
 * Makes count random UUID strings with the dashes removed, so each is 32 hex characters; a count
 * of 0 gives an empty array.
 */
package kd.epm.eb.common.utils;

import java.util.UUID;

public class GlobalIdUtil {

    public static String[] genStringIds(int count) {
        String[] ids = new String[count];
        for (int i = 0; i < count; i++) {
            ids[i] = UUID.randomUUID().toString().replace("-", "");
        }
        return ids;
    }
}
