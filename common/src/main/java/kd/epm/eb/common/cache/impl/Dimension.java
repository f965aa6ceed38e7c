/*
 * Loads members of one model's organization tree ("epm_entitymembertree") by id.
 */
package kd.epm.eb.common.cache.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 体系的组织维度成员
 */
public class Dimension {

    private final Long modelId;

    public Dimension(Long modelId) {
        this.modelId = modelId;
    }

    public Member getMember(Long id) {
        // The filter requires the model as well as the id, so an id from another model gives no
        // Member. Only the name is loaded.
        DynamicObject member = BusinessDataServiceHelper.loadSingleFromCache("epm_entitymembertree", "name",
                new QFilter("id", "=", id).and(new QFilter("model", "=", modelId)).toArray());
        return member == null ? null : new Member(member.getString("name"));
    }
}
