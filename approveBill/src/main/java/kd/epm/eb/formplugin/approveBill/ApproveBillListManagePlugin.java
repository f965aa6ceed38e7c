/*
 * Limits the approval-bill list to rows whose organization the user can read in the current model.
 * setFilter gets the model through getModelId, which reads the page cache or else loads the
 * currently selected bill. When the model appears in the list from getLimitedModelListByUser, no
 * filter is added. Otherwise it collects the readable entity members of every business model under
 * that model, filters on the bill's organization, and folds the platform's data-permission filters
 * into that one condition.
 */
package kd.epm.eb.formplugin.approveBill;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.eb.common.cache.DimMembPermHelper;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.utils.CollectionUtils;
import kd.epm.eb.common.utils.ConvertUtils;
import kd.epm.eb.formplugin.filterContainerModelListPlugin;
import kd.epm.eb.model.permission.MemberPermHelper;

/**
 * filterContainerModelListPlugin 的增强
 *
 */
public class ApproveBillListManagePlugin extends filterContainerModelListPlugin {

    /**
     *  增加权限过滤
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        Long modelId = getModelId();

        // Returning here leaves the event's filters exactly as the platform built them.
        if (MemberPermHelper.getLimitedModelListByUser().contains(modelId)) {
            return;
        }

        Set<Long> permOrgIds = new HashSet<>(16);
        // 查询模型下的业务模型
        DynamicObjectCollection bizModelList = QueryServiceHelper.query("eb_businessmodel",
                "id",
                new QFilter[]{
                        new QFilter("model.id","=",modelId)
                },
                "createdate desc");

        // Readable members are unioned across business models, so an organization readable in any
        // one of them passes; with no business models the set stays empty.
        for (DynamicObject bizModel : bizModelList) {
            Long bizModelId = bizModel.getLong("id");
            Set<Long> permIds = DimMembPermHelper.getReadPermMembIds(SysDimensionEnum.Entity.getNumber(),modelId,bizModelId,true);
            permOrgIds.addAll(permIds);
        }

        // For example, readable members {101, 205} give eborgid.id in (101, 205).
        QFilter qFilter = new QFilter("eborgid.id","in",permOrgIds);
        // 把原有数据权限过滤条件合并进来
        List<QFilter> dataPermQFilters = e.getDataPermQFilters();
        // The original list is still held in dataPermQFilters, so its conditions take effect only
        // through the merge below.
        e.setDataPermQFilters(new ArrayList<>(16)); // 防止平台权限过滤
        if (CollectionUtils.isNotEmpty(dataPermQFilters)){
            QFilter dataFilter = null;
            for (QFilter dataPermQFilter : dataPermQFilters) {
                if (dataPermQFilter == null) continue;
                // The first non-null filter's own condition becomes the base that every later
                // filter's own condition and all nested conditions are ANDed onto.
                QFilter ownFilter = new QFilter(dataPermQFilter.getProperty(),dataPermQFilter.getCP(),dataPermQFilter.getValue());
                if (dataFilter == null){
                    dataFilter = ownFilter;
                } else {
                    dataFilter.and(ownFilter);
                }
                // Each nested condition is ANDed onto the shared base.
                List<QFilter.QFilterNest> qFilterNestList = dataPermQFilter.getNests(true);
                for (QFilter.QFilterNest qFilterNest : qFilterNestList) {
                    String property = qFilterNest.getFilter().getProperty();
                    String cp = qFilterNest.getFilter().getCP();
                    if ("modelid".equals(property) && "not in".equals(cp)) continue;// 跳过模型上的排除条件
                    dataFilter.and(qFilterNest.getFilter());
                }
            }
            // If every entry was null, dataFilter stays null and only the organization filter is
            // applied.
            if (dataFilter != null) qFilter.and(dataFilter);
        }

        // The merged condition is added to the ordinary filters rather than to the data-permission
        // filters.
        e.getQFilters().add(qFilter);
    }

    /**
     * 获取模型id
     * 1. pageCache
     * 2. 后端取当前选中行
     */
    @Override
    public Long getModelId() {
        String modelCache = getPageCache().get("modelId");
        // An empty cache falls back to the bill selected in the list control.
        if(StringUtils.isEmpty(modelCache)){
            BillList billlist = this.getControl("billlistap");
            ListSelectedRow row = billlist.getCurrentSelectedRowInfo();
            if(row!=null) {
                DynamicObject load = BusinessDataServiceHelper.loadSingle(row.getPrimaryKeyValue(),
                        BusinessDataServiceHelper.newDynamicObject("eb_approvebill").getDataEntityType());
                return load.getLong("modelid.id");
            }else {
                // With nothing cached and no row selected the result is 0, so setFilter then
                // queries business models whose model.id is 0.
                return 0L;
            }
        }
        return ConvertUtils.toLong(modelCache);
    }
}
