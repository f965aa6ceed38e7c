/*
 * Reads which dimension members the current user holds permission for, from "eb_memberperm" rows.
 */
package kd.epm.eb.common.cache;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.utils.UserUtils;

/**
 * 维度成员权限
 */
public class DimMembPermHelper {

    /** The members of a dimension that the current user may read in a business model. */
    public static Set<Long> getReadPermMembIds(String dimension, Long modelId, Long bizModelId, boolean withChildren) {
        // User, model, business model and dimension number must all match. Member ids are
        // collected into a set, so repeats collapse, and no matching row gives an empty set.
        QFilter filter = new QFilter("user", "=", UserUtils.getUserId()).and(new QFilter("model", "=", modelId))
                .and(new QFilter("bizmodel", "=", bizModelId)).and(new QFilter("dimension", "=", dimension));
        Set<Long> memberIds = new HashSet<>(16);
        for (DynamicObject perm : QueryServiceHelper.query("eb_memberperm", "member", filter.toArray())) {
            memberIds.add(perm.getLong("member"));
        }
        return memberIds;
    }
}
