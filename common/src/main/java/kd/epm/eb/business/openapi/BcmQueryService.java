/*
 * Looks up a model by its show number, and a data set by number, name and model id, both through
 * cached single loads that fetch only the listed fields.
 */
package kd.epm.eb.business.openapi;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 体系、数据集查询
 */
public class BcmQueryService {

    private static final BcmQueryService INSTANCE = new BcmQueryService();

    public static BcmQueryService getInstance() {
        return INSTANCE;
    }

    public DynamicObject queryModel(String number) {
        return BusinessDataServiceHelper.loadSingleFromCache("epm_model", "id,shownumber,name",
                new QFilter("shownumber", "=", number).toArray());
    }

    public DynamicObject queryDataSet(String number, String name, Long modelId) {
        // All three conditions must match, so a data set with the right number but a different
        // name, or one in another model, is not returned.
        QFilter filter = new QFilter("number", "=", number).and(new QFilter("name", "=", name)).and(new QFilter("model", "=", modelId));
        return BusinessDataServiceHelper.loadSingleFromCache("eb_dataset", "id,number,name", filter.toArray());
    }
}
