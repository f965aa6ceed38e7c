/*
 * Keeps one "eb_userselect" record per user that holds the model the user chose last. Saving
 * creates that record on first use and overwrites its model afterwards. Reading prefers a model id
 * passed in the form's show parameters and falls back to the saved record. Both paths find the
 * record through loadUserSelect, which is keyed only on the current user.
 */
package kd.epm.eb.model.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.utils.ConvertUtils;
import kd.epm.eb.common.utils.UserUtils;

/**
 * 用户最近选择的体系
 */
public class UserSelectUtil {

    public static void saveUserSelectWhenModelChange(IFormView view, Long modelId) {
        // A user with no record gets a new one tied to the current user. An existing record keeps
        // its user and only has its model replaced.
        DynamicObject select = loadUserSelect();
        if (select == null) {
            select = BusinessDataServiceHelper.newDynamicObject("eb_userselect");
            select.set("user", BusinessDataServiceHelper.loadSingle(UserUtils.getUserId(), EntityMetadataCache.getDataEntityType("bos_user")));
        }
        select.set("model", BusinessDataServiceHelper.loadSingle(modelId, EntityMetadataCache.getDataEntityType("epm_model")));
        SaveServiceHelper.save(new DynamicObject[]{select});
    }

    /** The show parameter's key, else the model the user chose last, else 0. */
    public static Long getModelIdAfterCreateNewData(IFormView view, String key, boolean checkPerm) {
        // ConvertUtils turns a missing parameter into 0, which means no model was passed. Example:
        // a parameter of 12 returns 12. With no parameter, the saved model is returned, or 0 when
        // the user has no record.
        Long modelId = ConvertUtils.toLong(view.getFormShowParameter().getCustomParam(key));
        if (modelId != 0L) {
            return modelId;
        }
        DynamicObject select = loadUserSelect();
        return select == null ? 0L : select.getLong("model");
    }

    private static DynamicObject loadUserSelect() {
        // Only "user" and "model" are loaded, which is all that either caller reads or changes.
        return BusinessDataServiceHelper.loadSingleFromCache("eb_userselect", "user,model",
                new QFilter("user", "=", UserUtils.getUserId()).toArray());
    }
}
