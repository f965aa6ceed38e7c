/*
 * Base list plugin whose current model comes from the main-org selection of the filter container.
 * Each search click stores the first selected id in the page cache under modelId, and getModelId
 * reads it back. The permitted-model query, the operation log and the model cache helper all build
 * on that id. The permitted-model query merges getLimitedModelListByUser with the user's
 * eb_memberperm rows.
 */
package kd.epm.eb.formplugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.utils.ConvertUtils;
import kd.epm.eb.common.utils.UserUtils;
import kd.epm.eb.model.permission.MemberPermHelper;

/**
 * 以体系为主组织过滤的列表
 */
public class filterContainerModelListPlugin extends AbstractListPlugin {

    protected Set<Long> modelIdSet;
    /**
     * Starts as an empty list so getSelectedMainOrgIds does not return null before the first
     * search; after that it is the list the search event returned.
     */
    private List<Long> selectedMainOrgIds = new ArrayList<>();

    public Long getModelId() {
        return ConvertUtils.toLong(getPageCache().get("modelId"));
    }

    public boolean isCheckModel() {
        return false;
    }

    protected Boolean checkDataRulePerm() {
        return false;
    }

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        selectedMainOrgIds = args.getSearchClickEvent().getSelectMainOrgIds();
        // An empty selection stores null. With several ids only the first becomes the model; e.g.
        // a search for [20, 10] caches "20".
        getPageCache().put("modelId", selectedMainOrgIds.isEmpty() ? null : selectedMainOrgIds.get(0).toString());
    }

    protected List<Long> getSelectedMainOrgIds() {
        return selectedMainOrgIds;
    }

    /** 用户管理的体系，及有成员权限的体系 */
    protected DynamicObject[] queryHasPremModel() {
        // The HashSet copy merges both sources without duplicates and leaves the helper's returned
        // collection unchanged when ids are added.
        Set<Long> modelIds = new HashSet<>(MemberPermHelper.getLimitedModelListByUser());
        QueryServiceHelper.query("eb_memberperm", "model", new QFilter("user", "=", UserUtils.getUserId()).toArray())
                .forEach(perm -> modelIds.add(perm.getLong("model")));
        // Loads only id, number and name for every model id in the merged set.
        return BusinessDataServiceHelper.load("epm_model", "id,number,name", new QFilter("id", "in", modelIds).toArray());
    }

    protected Set<Long> getPermModelIdSet(DynamicObject[] models) {
        return Arrays.stream(models).map(model -> model.getLong("id")).collect(Collectors.toSet());
    }

    public String getPluginName() {
        return getClass().getName();
    }

    /** 操作日志 */
    protected void writeLog(String opName, String opDescription) {
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject("bos_log");
        // User and model are loaded as full objects for the reference fields. The model id comes
        // from the page cache, so the log names the model of the last search.
        log.set("user", BusinessDataServiceHelper.loadSingle(UserUtils.getUserId(), EntityMetadataCache.getDataEntityType("bos_user")));
        log.set("model", BusinessDataServiceHelper.loadSingle(getModelId(), EntityMetadataCache.getDataEntityType("epm_model")));
        log.set("opname", opName);
        log.set("opdescription", opDescription);
        SaveServiceHelper.save(new DynamicObject[]{log});
    }

    protected BillList getBillListControl() {
        return getControl("billlistap");
    }

    protected IModelCacheHelper getIModelCacheHelper() {
        // Each call of the returned helper builds a new Dimension for whatever model is cached at
        // that moment.
        return number -> new Dimension(getModelId());
    }
}
