/*
 * Gives callers a Dimension looked up by its number.
 */
package kd.epm.eb.common.cache;

import kd.epm.eb.common.cache.impl.Dimension;

public interface IModelCacheHelper {

    Dimension getDimension(String number);
}
