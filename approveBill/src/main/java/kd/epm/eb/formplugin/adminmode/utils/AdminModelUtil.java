/*
 * Blocks operations on a model that is in admin mode for any user whose model list from
 * getLimitedModelListByUser lacks that model. checkAdminModeNeedResult reads the model's adminmode
 * flag, shows a tip and returns true when the user must be stopped. checkAdminModeBeforeItemClick
 * turns that result into a cancelled toolbar click unless the item key is exempt.
 */
package kd.epm.eb.formplugin.adminmode.utils;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.model.permission.MemberPermHelper;

/**
 * 管理员模式：体系处于管理员模式时，只有体系管理员可以操作
 */
public class AdminModelUtil {

    /** 需要拦截时提示并返回 true */
    public static boolean checkAdminModeNeedResult(Long modelId, IFormView view) {
        DynamicObject model = BusinessDataServiceHelper.loadSingleFromCache("epm_model", "adminmode", new QFilter("id", "=", modelId).toArray());
        // Returns false without a tip when no model record is found, when the flag is anything but
        // Boolean TRUE, or when the model is in the user's limited model list.
        if (model == null || !Boolean.TRUE.equals(model.get("adminmode")) || MemberPermHelper.getLimitedModelListByUser().contains(modelId)) {
            return false;
        }
        view.showTipNotification(ResManager.loadKDString("体系处于管理员模式，仅体系管理员可以操作。", "AdminModelUtil_0", "epm-eb-formplugin"));
        return true;
    }

    public static void checkAdminModeBeforeItemClick(BeforeItemClickEvent evt, Long modelId, IFormView view, Set<String> exemptKeys) {
        // Exempt keys are checked first, so an exempt click never loads the model or shows the
        // tip.
        if (!exemptKeys.contains(evt.getItemKey()) && checkAdminModeNeedResult(modelId, view)) {
            evt.setCancel(true);
        }
    }
}
