/*
 * Drives the approval bill list (eb_approvebill). On each query, setFilter turns three inputs into
 * an id filter: the selected model, the hidden qrytype condition and the wait/done tab. The ids
 * come from workflow approvers, workflow history records (wf_hicomment) and locally submitted
 * bills, and setFilter also strips the fast-search conditions out of the database query. Those
 * conditions travel through the page cache under fastQFilter to the custom list data provider. The
 * provider loads every row, fills the next-auditor and source-name columns, applies the conditions
 * in memory and cuts out the requested page. Submit is checked in beforeDoOperation and may pause
 * on a confirm whose callback reads ids cached under hasSubmitReportProcessIds; afterDoOperation
 * does the follow-up work.
 */
package kd.epm.eb.formplugin.approveBill;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.KDBizException;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.epm.eb.business.approveBill.ApproveUpdata;
import kd.epm.eb.business.approveBill.helper.ApproveBillSubmitHelper;
import kd.epm.eb.business.approvetype.ApproveUtils;
import kd.epm.eb.common.Pair;
import kd.epm.eb.common.approveBill.Entity.ApproveBillStatus;
import kd.epm.eb.common.approveBill.Entity.CentralBillType;
import kd.epm.eb.common.cache.DimMembPermHelper;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.examine.domain.report.ExamineCheckReport;
import kd.epm.eb.common.examine.enums.ExamineExecTypeEnum;
import kd.epm.eb.common.utils.CommonMethod;
import kd.epm.eb.common.utils.ConvertUtils;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.UserUtils;
import kd.epm.eb.formplugin.adminmode.utils.AdminModelUtil;
import kd.epm.eb.formplugin.filterContainerModelListPlugin;
import kd.epm.eb.model.permission.MemberPermHelper;
import kd.epm.eb.model.utils.UserSelectUtil;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Cross-request state lives in the page cache under modelId, setFilterCount, fastQFilter and
 * hasSubmitReportProcessIds. Besides the logger, the only instance field is the lazily filled
 * entity dimension.
 */
public class ApproveBillListPlugin extends filterContainerModelListPlugin implements ClickListener, BeforeF7SelectListener, CommonMethod {

    private static Log log = LogFactory.getLog(ApproveBillListPlugin.class);
    /**
     * Entity dimension of the current model, loaded on first use by getEntityCache; getRptName
     * uses it to turn a central org id into a member name.
     */
    private Dimension entityCache;

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public boolean isCheckModel() {
        return true;
    }

    /**
     * Takes the model from the cached modelId first. Without one it reads the model of the bill
     * under the cursor, and it returns 0 when no row is current. A result of 0 makes
     * getBillsByModel return bills of every model.
     */
    @Override
    public Long getModelId() {
        String modelCache = getPageCache().get("modelId");
        if (StringUtils.isEmpty(modelCache)) {
            BillList billlist = this.getControl("billlistap");
            ListSelectedRow row = billlist.getCurrentSelectedRowInfo();
            if (row != null) {
                // A new empty eb_approvebill object is created only to get its entity type, so
                // loadSingle can load the current row's bill by primary key.
                DynamicObject load = BusinessDataServiceHelper.loadSingle(row.getPrimaryKeyValue(), BusinessDataServiceHelper.newDynamicObject("eb_approvebill").getDataEntityType());
                return load.getLong("modelid.id");
            } else {
                return 0L;
            }

        } else {
            return ConvertUtils.toLong(modelCache);
        }
    }

    /**
     * Runs on every list query. After the base filters it does three things: for eb_approvebill it
     * picks the rows the current user may see from the qrytype value and the active tab, it drops
     * discarded bills, and it moves fast-search conditions out of the database query into the page
     * cache for getData.
     */
    @Override
    public void setFilter(SetFilterEvent e) {

        super.setFilter(e);


        String pageId = "eb_approvebill";

        if (e.getSource() instanceof BillList) {
            BillList billList = (BillList) e.getSource();
            pageId = billList.getEntityType().getName();
        }
        //设置数据权限filter
        if ("eb_approvebill".equals(pageId)) {
            // With an empty list of data permission filters, which approval bills are visible is
            // decided only by the id filters this method adds further down.
            e.setDataPermQFilters(new ArrayList<>(1));
        }

        // 查找状态不再加过滤条件
        if (this.isLookUp()) {
            return;
        }

        //需要检查模型是否选中
        //若没有选中就不显示数据并提示
        if(e.getMainOrgQFilter() == null){
            // With no model chosen, the query is restricted to id 0. The setFilterCount flag makes
            // the tip appear only once; choosing a model clears the flag in the else branch, so
            // the tip can appear again later.
            QFilter qFilter = new QFilter("id", "=", 0L);
            e.getQFilters().add(qFilter);
            if (StringUtils.isEmpty(getPageCache().get("setFilterCount"))) {
                getPageCache().put("setFilterCount", "1");
                this.getView().showTipNotification(ResManager
                        .loadKDString("请选择体系",
                                "DecomposeSchemeListPlugin_27", "epm-eb-formplugin", new Object[0]));
            }
        }else{
            getPageCache().remove("setFilterCount");
        }

        if ("eb_approvebill".equals(pageId)) {

            String qryType = "";
            // qrytype is not a real field of the bill, so its condition is taken out before the
            // database query runs. The loop breaks straight after remove, so the iterator is never
            // advanced after the list has changed.
            for (QFilter qFilter : e.getQFilters()) {
                if ("qrytype".equals(qFilter.getProperty())) {
                    qryType = (String) qFilter.getValue();
                    e.getQFilters().remove(qFilter);
                    break;
                }
            }

            String tabType = "";
            // Only the two named tab pages set a type. Any other tab, or a form without the tab
            // control, leaves tabType empty and takes the last branch of each qrytype case.
            Tab tab = this.getControl("tabap");
            if (tab != null) {
                String currentTab = tab.getCurrentTab();
                if ("tabpageap_wait".equals(currentTab)) {
                    tabType = "wait";
                } else if ("tabpageap_done".equals(currentTab)) {
                    tabType = "done";
                }
            }

            Long modelId = getModelId();
            // Every id helper below works only within these ids. They are passed as strings
            // because workflow records key bills by business key.
            List<String> billIds = getBillsByModel(modelId);

            QFilter qFilter;
            // qrytype 1: the union of bills this user submitted into workflow and locally
            // submitted bills he created. On the wait tab the union is cut to bills now waiting
            // for him; e.g. local {1,2}, submitted {3} and waiting {2,5} give {2}. The done tab
            // and any other tab use the whole union.
            if ("1".equals(qryType)) {

                Set<Long> ids = new HashSet<>(16);

                // 本机构中心化提交的单据
                Set<Long> localIds = getLocalBillIdsForSubmit(billIds);

                // 我提交的
                Set<Long> sIds = getBillIdsForMySubmit(billIds);

                ids.addAll(localIds);
                ids.addAll(sIds);

                if ("wait".equals(tabType)) {
                    // 待审批
                    Set<Long> wIds = getBillIdsForWait(billIds);
                    ids.retainAll(wIds);
                    qFilter = new QFilter("id", "in", ids);
                } else if ("done".equals(tabType)) {
                    // 已审批
                    qFilter = new QFilter("id", "in", ids);

                } else {
                    qFilter = new QFilter("id", "in", ids);
                }

            } else if ("2".equals(qryType)) {

                // qrytype 2, wait tab: bills waiting for this user, with rejected bills excluded
                // by status in the same filter.
                if ("wait".equals(tabType)) {

                    Set<Long> wIds = new HashSet<>(this.getBillIdsForWait(billIds));

                    qFilter = new QFilter("id", "in", wIds);
                    qFilter.and(new QFilter("billstatus", "!=", ApproveBillStatus.REJECT.getNumber()));

                } else if ("done".equals(tabType)) {

                    // 我审批过的
                    Set<Long> aIds = new HashSet<>(getBillIdsForMyApprove(billIds));

                    qFilter = new QFilter("id", "in", aIds);

                } else {
                    // 待审批的
                    Set<Long> wIds = new HashSet<>(getBillIdsForWait(billIds));

                    // 审批过的
                    Set<Long> aIds = getBillIdsForMyApprove(billIds);

                    // Other tab: waiting bills this user has not approved or rejected are checked
                    // for REJECT status and dropped if rejected. Bills he did approve or reject
                    // stay even when rejected. E.g. waiting {1,2,3}, handled {3} and bill 2 in
                    // REJECT give exIds {1,2}, rIds {2} and the result {1,3}.
                    Set<Long> exIds = wIds.stream().filter(id -> !aIds.contains(id)).collect(Collectors.toSet());

                    // The status query runs only when there are ids to check, so an empty id list
                    // is never sent to it.
                    if (!exIds.isEmpty()) {
                        Set<Long> rIds = new HashSet<>(16);
                        QFilter qFilterV = new QFilter("id", "in", exIds);
                        DynamicObjectCollection approveBills = QueryServiceHelper.query("eb_approvebill", "id,billstatus", qFilterV.toArray());
                        for (DynamicObject approveBill : approveBills) {
                            String billStatus = approveBill.getString("billstatus");
                            if (ApproveBillStatus.REJECT.getNumber().equals(billStatus)) {
                                rIds.add(approveBill.getLong("id"));
                            }
                        }
                        if (!rIds.isEmpty()) {
                            wIds.removeAll(rIds);
                        }
                    }

                    Set<Long> ids = new HashSet<>(16);
                    ids.addAll(wIds);
                    ids.addAll(aIds);

                    qFilter = new QFilter("id", "in", ids);
                }
            } else {

                // No qrytype, wait tab: bills waiting for this user, either in workflow or as
                // locally submitted bills within his entity read permission.
                if ("wait".equals(tabType)) {

                    // 待审批
                    Set<Long> wIds = getBillIdsForWait(billIds);
                    qFilter = new QFilter("id", "in", wIds);

                } else if ("done".equals(tabType)) {

                    // 本机构中心化提交的单据
                    Set<Long> localIds = getLocalBillIdsForSubmit(billIds);

                    // 已经处理过的
                    Set<Long> hIds = getBillIdsForHandled(billIds);

                    // Done tab: locally submitted bills he created, plus bills he submitted,
                    // approved or rejected in workflow.
                    Set<Long> ids = new HashSet<>(16);
                    ids.addAll(localIds);
                    ids.addAll(hIds);

                    qFilter = new QFilter("id", "in", ids);

                } else {

                    // 我创建的单据
                    qFilter = new QFilter("createrid.id", "=", getUserId());

                    // 本机构中心化提交的单据
                    Set<Long> localIds = getLocalBillIdsForSubmit(billIds);

                    // 我提交的
                    Set<Long> sIds = getBillIdsForMySubmit(billIds);

                    // 我待审批的
                    Set<Long> wIds = getBillIdsForWait(billIds);

                    // 我审批过的
                    Set<Long> aIds = getBillIdsForMyApprove(billIds);

                    // Any other tab: the creator condition is joined by or with the union of the
                    // four id sets, so a bill matching either side is listed.
                    Set<Long> ids = new HashSet<>(16);
                    ids.addAll(localIds);
                    ids.addAll(sIds);
                    ids.addAll(wIds);
                    ids.addAll(aIds);
                    qFilter.or(new QFilter("id", "in", ids));
                }
            }
            // Each branch builds exactly one filter, and it is added here on top of the base
            // filters.
            e.getQFilters().add(qFilter);
        }

        List<QFilter> qFilters = e.getQFilters();
        // Outside lookup mode, discarded bills are excluded for every entity this plugin lists,
        // not only for eb_approvebill.
        qFilters.add(new QFilter("billstatus", "!=", ApproveBillStatus.DISCARD.getNumber()));
        Iterator<QFilter> iterator = qFilters.iterator();
        List<QFilter> fastQFilter = new ArrayList<>(qFilters.size());
        while (iterator.hasNext()) {
            QFilter next = iterator.next();
            String cp = next.getCP();
            String property = next.getProperty();
            // Conditions on property "1" with compare type ftlike come from the list header's fast
            // search. They are taken out of the database query because the next auditor, source
            // name and report name they can target are filled or composed per row;
            // filterDataByFastQFilter matches them in memory instead.
            if ("1".equals(property) && "ftlike".equals(cp)) {
                fastQFilter.add(next);
                iterator.remove();
            }
        }
        e.setQFilters(qFilters);
        // The list is cached even when empty, so a query without fast search clears the conditions
        // left by an earlier one.
        getPageCache().put("fastQFilter", SerializationUtils.serializeToBase64(fastQFilter));
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {

        // These buttons act on selected rows. With none selected, the exception aborts the click
        // before the base class or the admin-mode check runs.
        if (Arrays.asList("btn_delete", "btn_submit", "btn_cancel", "btn_viewflow", "btn_unaudit").contains(evt.getItemKey())) {
            BillList billlist = this.getControl("billlistap");
            ListSelectedRowCollection listSelectedRows = billlist.getSelectedRows();
            if (CollectionUtils.isEmpty(listSelectedRows)) {
                throw new KDBizException(ResManager.loadKDString("请选择要执行的数据。", "ApproveBillListPlugin_22", "epm-eb-formplugin", new Object[0]));
            }

            checkApproveBillStatus(listSelectedRows);
        }
        super.beforeItemClick(evt);
        AdminModelUtil.checkAdminModeBeforeItemClick(evt, getModelId(), getView(), Sets.newHashSet("btn_close"));
    }

    private void checkApproveBillStatus(ListSelectedRowCollection selectedRows) {
        if (selectedRows != null && selectedRows.size() != 0) {
            return;
        }
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // Replaces the list data provider so that paging is applied after the in-memory fast
        // filter. The anonymous provider keeps the base query and only post-processes its result.
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                long t1 = System.currentTimeMillis();
                // Every row up to getMaxCount is loaded, so the in-memory quick filter sees the whole
                // result. Of the rows that pass it, the `limit` rows from `start` on are returned.
                DynamicObjectCollection collection = super.getData(0, getMaxCount());
                List<String> pkId = new ArrayList<>(16);
                collection.forEach(v -> pkId.add(String.valueOf(v.getPkValue())));
                // Rows must exist, because the helper reads the property set of the first row.
                if (pkId.size() > 0) {
                    // Any exception is logged and swallowed, and the collection is returned as it
                    // stands, which may be unfiltered or only partly trimmed.
                    try {
                        setOtherInfoAndFilterDataByFastQFilter(collection, pkId, start, limit);
                    } catch (Exception e) {
                        log.error("ErWorkFlowFlexListForOtherPlugin >>>>> 设置审批人时出现异常", e);
                    }
                }
                long t2 = System.currentTimeMillis();

                log.info("审核人数据加载B 用时： " + (t2 - t1) + "ms");
                // The same collection object is returned, changed in place by the helper.
                return collection;
            }
        });

    }

    /**
     * Works in one pass, so the filled columns exist before the fast filter reads them. Each row
     * first gets its next auditor and source name, then is kept or removed according to the fast
     * filter and the page window.
     */
    private void setOtherInfoAndFilterDataByFastQFilter(DynamicObjectCollection collection, List<String> pkIds, int start, int limit) {
        // Next auditor names are keyed by the bill id as a string, matching the lookup in
        // setNextAuditor.
        Map<String, String> auditorsNameMap = ApproveUtils.getInstance().getNextAuditor(pkIds);
        Set<Object> sourceIds = collection.stream().map(row -> row.getLong("source_id")).collect(Collectors.toSet());

        QFilter qFilter = new QFilter("id", "in", sourceIds);
        // The same source-id filter is run against report schemes and task lists; setSourceName
        // prefers the scheme and falls back to the task list.
        Map<Object, DynamicObject> scheme = BusinessDataServiceHelper.loadFromCache("eb_rptscheme", "name", qFilter.toArray());
        Map<Object, DynamicObject> taskList = BusinessDataServiceHelper.loadFromCache("eb_tasklist", "name", qFilter.toArray());


        Iterator<DynamicObject> iterator = collection.iterator();
        // The first row's property set stands in for every row; the caller only calls with at
        // least one row.
        DataEntityPropertyCollection properties = collection.get(0).getDynamicObjectType().getProperties();
        // Counts rows that passed the fast filter and fell before or inside the window. It stops
        // growing once the window is full.
        int count = 0;
        while (iterator.hasNext()) {
            DynamicObject next = iterator.next();

            setNextAuditor(next, auditorsNameMap);
            setSourceName(next, scheme, taskList);

            // Matching rows before `start` belong to earlier pages and are dropped; once `limit`
            // rows from `start` on are kept, every later row is dropped whether it matches or not.
            // Rows that fail the quick filter never count.
            if (count >= start + limit || filterDataByFastQFilter(next, properties)) {
                //如果已经到达返回的页数，或者不满足过滤条件 直接移除。
                iterator.remove();
            } else if (count++ < start) {
                //符合过滤条件但属于前几页的实例
                iterator.remove();
            }
        }
    }

    /**
     * Builds the report name shown in the tempid.name column and matched by the fast filter. It is
     * the entry template's name, or an empty string without one. For a bill with a central org,
     * that name is passed through buildCentralBillRptName together with the org member's name.
     */
    private String getRptName(DynamicObject row) {

        Long centralOrgId = row.getLong("centralorg.id");
        DynamicObject tempObj = row.getDynamicObject("entryentity.tempid");
        String tempName;
        if (tempObj != null) {
            tempName = tempObj.getString("name");
        } else {
            tempName = "";
        }

        if (notEmpty(centralOrgId)) {

            String orgName = null;
            Dimension entityCache = this.getEntityCache();
            if (entityCache != null) {
                Member member = entityCache.getMember(centralOrgId);
                if (member != null) {
                    orgName = member.getName();
                }
            }
            // The org name falls back to an empty string when the entity dimension or the member
            // cannot be found, so the builder never gets null.
            if (orgName == null) {
                orgName = "";
            }
            tempName = ApproveUtils.getInstance().buildCentralBillRptName(tempName, orgName);
        }
        return tempName;
    }

    /**
     * Returns true when the row fails the cached fast-search conditions and must be removed; with
     * no cached conditions every row is kept. The cache entry is read and deserialized again for
     * each row.
     */
    private boolean filterDataByFastQFilter(DynamicObject next, DataEntityPropertyCollection properties) {
        boolean needRemove = false;
        String fastQFilter = getPageCache().get("fastQFilter");
        if (StringUtils.isNotEmpty(fastQFilter)) {
            List<QFilter> qFilters = (List<QFilter>) SerializationUtils.deSerializeFromBase64(fastQFilter);
            if (CollectionUtils.isNotEmpty(qFilters)) {
                // 多个动态过滤条件，认为是and查询，即需要同时满足，只要有一个条件不满足即移除该实例。
                for (QFilter qFilter : qFilters) {
                    boolean filterValid = false;
                    String value = (String) qFilter.getValue();
                    // Each condition value has the form key#values. A value that does not split
                    // into exactly two parts returns false at once, which keeps the row without
                    // checking the later conditions.
                    String[] split = value.split("#");
                    if (split.length != 2) {
                        return needRemove;
                    } else {
                        String keyStr = split[0];
                        String queryValues = split[1];
                        // 单个过滤条件，每个分隔的值，认为是or查询，只要有一个满足就行。
                        String[] values = queryValues.split("\b");
                        for (String queryValue : values) {
                            String tem;
                            // 以下keyStr的值是根据例表头部根据查快速过滤规则办理的
                            if (keyStr.contains("billno") && properties.containsKey("billno")) {


                                tem = next.getString("billno");
                                if (tem.contains(queryValue)) {
                                    filterValid = true;
                                    break;
                                }
                            }
                            // 快速过滤，目前支持 单据编码、报表类别、源数据、下一位审批这4个字段，所以这里需要判断keyStr
                            if (keyStr.contains("entryentity.tempid.name") && properties.containsKey("entryentity.tempid")) {
                                // Matched against the same composed name that packageData
                                // displays, not against the raw template name.
                                tem = this.getRptName(next);

                                if (tem.contains(queryValue)) {
                                    filterValid = true;
                                    break;
                                }
                            }
                            if (keyStr.contains("source.name") && properties.containsKey("sourcename")) {


                                // sourcename holds a value here because setSourceName ran on this
                                // row just before the filter.
                                tem = next.getString("sourcename");
                                if (tem.contains(queryValue)) {
                                    filterValid = true;
                                    break;
                                }
                            }
                            if (keyStr.contains("handler.name") && properties.containsKey("handlertext")) {


                                // handlertext is set by setNextAuditor just before the filter;
                                // that method leaves it untouched for rows in status A.
                                tem = next.getString("handlertext");
                                if (tem.contains(queryValue)) {
                                    filterValid = true;
                                    break;
                                }
                            }
                        }
                        if (!filterValid) {
                            needRemove = true;
                            return needRemove;
                        }
                    }
                }
            }
        }
        return needRemove;
    }

    /**
     * Copies this bill's next auditor names into handlertext when the map has an entry; otherwise
     * the column keeps what the query returned.
     */
    private void setNextAuditor(DynamicObject next, Map<String, String> auditorsNameMap) {
        String pkIdTemp = String.valueOf(next.getPkValue());
        String handlerText = auditorsNameMap.get(pkIdTemp);
        // 单据状态为A时不显示下一审批人
        if (handlerText != null && !"A".equals(next.getString("billstatus"))) {
            next.set("handlertext", handlerText);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {

    }

    /**
     * Caches the first selected model so that getModelId and setFilter use it. In lookup mode
     * nothing is cached.
     */
    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);

        if (this.isLookUp()) {
            return;
        }
        List<Long> selectMainOrgIds = args.getSearchClickEvent().getSelectMainOrgIds();
        // When no model is selected, null is stored in place of an id.
        getPageCache().put("modelId", selectMainOrgIds.size() > 0 ? selectMainOrgIds.get(0).toString() : null);
        // The user's model choice is saved only when exactly one model is selected.
        if (selectMainOrgIds.size() == 1) {
            UserSelectUtil.saveUserSelectWhenModelChange(this.getView(), selectMainOrgIds.get(0));
        }
    }

    /**
     * Sets the default of the model filter column. A model passed in the custom parameter model
     * wins, and it is also cached so getModelId sees it before any search. Otherwise
     * UserSelectUtil supplies the model. No default is set when the resolved model is null or 0.
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        List<FilterColumn> filterCol = commonFilterColumns.stream().filter(e -> e.getFieldName().equals("modelid.name")).collect(Collectors.toList());
        if (filterCol == null || filterCol.isEmpty()) {
            return;
        }

        CommonFilterColumn cfc = (CommonFilterColumn) filterCol.get(0);
        Long model = ConvertUtils.toLong(this.getView().getFormShowParameter().getCustomParam("model"));
        if (model == 0) {
            model = UserSelectUtil.getModelIdAfterCreateNewData(this.getView(), "model", false);
        } else {
            getPageCache().put("modelId", String.valueOf(model));

        }

        if (model != null && model != 0) {
            cfc.setDefaultValue(String.valueOf(model));
        }
    }

    /**
     * Ids of the approval bills in the model, as strings. A null model gives an empty list, and
     * model id 0 gives every approval bill.
     */
    private List<String> getBillsByModel(Long modelId) {
        List<String> list = new ArrayList<>(16);

        if (modelId == null) {
            return list;
        }

        DynamicObjectCollection bills;

        if (modelId == 0) {
            bills = QueryServiceHelper.query("eb_approvebill", "id", null);
        } else {
            bills = QueryServiceHelper.query("eb_approvebill", "id", new QFilter[]{new QFilter("modelid", "=", modelId)});
        }
        if (bills != null && bills.size() > 0) {
            for (DynamicObject bill : bills) {
                list.add(bill.getString("id"));
            }
        }
        return list;
    }

    private QFilter getCurUserQf() {

        Long modelId = getModelId();

        List<String> billIds = getBillsByModel(modelId);

        if (billIds == null || billIds.size() == 0) {
            return null;
        }

        Long userId = getUserId();
        Map<String, List<Long>> keyMap = WorkflowServiceHelper.getApproversMapByBusinessKeys(billIds.toArray(new String[billIds.size()]));

        if (keyMap == null || keyMap.size() == 0) {
            return null;
        }

        List<Long> auditList = Lists.newArrayListWithExpectedSize(keyMap.size());
        Set<Long> userIds = Sets.newLinkedHashSet();
        for (Map.Entry<String, List<Long>> entry : keyMap.entrySet()) {
            userIds.clear();
            userIds.addAll(entry.getValue());
            if (userIds.contains(userId)) {
                auditList.add(IDUtils.toLong(entry.getKey()));
            }
        }
        return new QFilter("id", "in", auditList);

    }

    private List<Long> getCurUserApprovedBill() {

        Long modelId = getModelId();
        List<String> billIds = getBillsByModel(modelId);
        if (billIds == null || billIds.size() == 0) {
            return null;
        }

        List<Long> list = new ArrayList<>(16);
        Long curUserId = UserUtils.getUserId();

        QFilter qf1 = new QFilter("decisiontype", "=", "approve");
        QFilter qf2 = new QFilter("businesskey", "in", billIds);
        QFilter qf3 = new QFilter("userid", "in", curUserId);
        DynamicObjectCollection querys = QueryServiceHelper.query("wf_hicomment", "businesskey", new QFilter[]{qf1, qf2, qf3});

        if (querys != null && querys.size() > 0) {
            for (DynamicObject query : querys) {
                list.add(query.getLong("businesskey"));
            }
        }
        return list;
    }


    /**
     * Limits the model F7 in the filter panel to models the user has permission on. The permitted
     * set is computed once and reused as long as it is non-empty.
     */
    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        if (args.getFieldName().equals("modelid.id") || args.getFieldName().equals("modelid.name")) {
            if (modelIdSet == null || modelIdSet.size() == 0) {
                DynamicObject[] modelList = queryHasPremModel();
                modelIdSet = getPermModelIdSet(modelList);
            }
            args.getQfilters().add(new QFilter("id", "in", modelIdSet));
        }
    }

    /**
     * For submit, each failed check cancels the operation: already-submitted reports (confirm),
     * bills with no report entries, overlapping reports (thrown), and rejected reports not yet
     * fully handled. All but the last also end the method. Bills of the Child central type take
     * part in neither the can-submit check nor the overlap check.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String operation = ((FormOperate) args.getSource()).getType();

        if ("submit".equals(operation)) {

            ListSelectedRowCollection selectedData = args.getListSelectedData();
            List<Long> approveIds = selectedData.stream().map(e -> ConvertUtils.toLong(e.getPrimaryKeyValue())).collect(Collectors.toList());
            // An empty selection returns without running any check and without setting the
            // fromApprove option.
            if (approveIds.size() == 0) {
                return;
            }
            ApproveUtils instance = ApproveUtils.getInstance();
            Set<Long> processIds = new HashSet<>(16);
            // processIds is handed to getInRejectApproveBills. For the bills it returns, the
            // report process ids linked to them are added, and the whole set feeds
            // getNotAllDealProcesses below.
            List<Long> inRejectApproveBills = instance.getInRejectApproveBills(approveIds, processIds);
            if (inRejectApproveBills.size() != 0) {
                processIds.addAll(instance.getApproveRefReportProcessIds(inRejectApproveBills));
            }

            // 在提交新的过程中，检验单据是否可以提交
            DynamicObject[] approveBills = BusinessDataServiceHelper.load(approveIds.toArray(), EntityMetadataCache.getDataEntityType("eb_approvebill"));
            Set<Long> filterApproveIds = Arrays.stream(approveBills).filter(dynamicObject -> !CentralBillType.Child.getNumber().equals(dynamicObject.getString("centralbilltype"))).map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toSet());
            if (CollectionUtils.isNotEmpty(filterApproveIds)) {
                Pair<String, Set<Long>> pair = ApproveUtils.getInstance().validateApproveBillCanSubmit(filterApproveIds);
                if (pair != null) {
                    // The operation is cancelled, and the process ids of the already-submitted
                    // reports are cached for confirmCallBack, which deletes them on Yes.
                    this.getView().showConfirm(ResManager.loadResFormat("当前选择审批单包含的%1，本次提交将不再重复提交，请知悉", "ApproveBillListPlugin_42", "epm-eb-formplugin", pair.p1), MessageBoxOptions.YesNo, new ConfirmCallBackListener("submitDelete", this));
                    args.setCancel(true);
                    getPageCache().put("hasSubmitReportProcessIds", SerializationUtils.serializeToBase64(pair.p2));
                    return;
                }
            }
            // 如果单据中不存在未提交的报表则不允许提交单据
            StringBuilder notNeedSubmit = new StringBuilder();
            for (DynamicObject approveBill : approveBills) {
                DynamicObjectCollection entryentity = approveBill.getDynamicObjectCollection("entryentity");
                if (CollectionUtils.isEmpty(entryentity)) {
                    // Bill numbers are joined with 、 and the trailing separator is cut off for the
                    // message; e.g. B1、B2、 becomes B1、B2.
                    notNeedSubmit.append(approveBill.getString("billno")).append("、");
                }
            }
            if (StringUtils.isNotEmpty(notNeedSubmit)) {
                args.setCancel(true);
                this.getView().showTipNotification(ResManager.loadResFormat("审批单%1中不存在未提交的报表，不允许提交", "ApproveBillListPlugin_40", "epm-eb-formplugin", new Object[]{notNeedSubmit.substring(0, notNeedSubmit.length() - 1)}));
                return;
            }

            // Only the non-Child bills, the same ones given to the can-submit check, are checked
            // for overlapping reports.
            DynamicObject[] dynamicObjects = Arrays.stream(approveBills).filter(dynamicObject -> filterApproveIds.contains(dynamicObject.getLong("id"))).toArray(DynamicObject[]::new);
            // 校验是否报表存在重复
            boolean containRepeat = ApproveUtils.getInstance().validateApproveBillReportRepeat(dynamicObjects);
            if (containRepeat) {
                throw new KDBizException(ResManager.loadKDString("当前选择审批单报表存在交集，请检查。", "ApproveBillListPlugin_41", "epm-eb-formplugin", new Object[0]));
            }
            Set<String> notAllDealProcesses = instance.getNotAllDealProcesses(processIds, approveIds);
            // Unlike the earlier checks, this one cancels without returning, so the option below
            // is still set.
            if (notAllDealProcesses.size() != 0) {
                args.setCancel(true);
                this.getView().showTipNotification(ResManager
                        .loadKDString("提交失败，当前单据存在如下未处理完成的驳回报表：\r\n%s", "ApproveBillListPlugin_20", "epm-eb-formplugin", String.join("\r\n", notAllDealProcesses)));
            }

            FormOperate source = (FormOperate) args.getSource();
            OperateOption option = source.getOption();
            // The fromApprove variable travels to the submit operation inside its operation
            // option.
            option.setVariableValue("fromApprove", "true");
            source.setOption(option);
        }
    }



    /**
     * Handles the submitDelete confirm raised by beforeDoOperation. On Yes, the cached process ids
     * and the selected bills' keys go to deleteHasSubmitReport, and the list refreshes. The cache
     * entry is removed whatever the answer.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        String callBackId = event.getCallBackId();
        if ("submitDelete".equals(callBackId)) {
            MessageBoxResult result = event.getResult();
            if (result == MessageBoxResult.Yes) {
                String hasSubmitReportProcessIds = getPageCache().get("hasSubmitReportProcessIds");
                Set<Long> reportProcessIds = (Set<Long>) SerializationUtils.deSerializeFromBase64(hasSubmitReportProcessIds);
                BillList billlistap = this.getControl("billlistap");
                ListSelectedRowCollection selectedRows = billlistap.getSelectedRows();
                ApproveUtils.getInstance().deleteHasSubmitReport(reportProcessIds, selectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toSet()));
                this.getView().invokeOperation("refresh");
            }
            getPageCache().remove("hasSubmitReportProcessIds");

        }
    }

    /**
     * After any submit-type operation the list is refreshed, but follow-up work runs only for the
     * operation key submit.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operation = ((FormOperate) args.getSource()).getType();
        String operateKey = args.getOperateKey();

        if ("submit".equals(operation)) {
            BillList billList = this.getControl("billlistap");
            billList.refresh();

            if ("submit".equals(operateKey)) {

                OperationResult operationResult = args.getOperationResult();
                // For the bills that succeeded, bail orgs are added first, then submit infos and
                // the audit type are saved, and last their linked rejected report processes get
                // their status updated.
                if (operationResult != null && CollectionUtils.isNotEmpty(operationResult.getSuccessPkIds())) {
                    Set<Long> approveIds = operationResult.getSuccessPkIds().stream().map(IDUtils::toLong).collect(Collectors.toSet());
                    ApproveBillSubmitHelper.getInstance().autoAddBailOrg(approveIds, getModelId());
                    ApproveUtils.getInstance().saveSubmitInfos(approveIds);
                    // 选择单据类型保存至审批单
                    ApproveUtils.getInstance().saveApproveBillAuditType(approveIds);
                    // 把提交成功的驳回过程单据状态改为处理完成
                    Set<Long> reportProcessIds = ApproveUtils.getInstance().getApproveRefReportProcessIds(approveIds);
                    ApproveUtils.getInstance().updateRejectBillStatus(approveIds, reportProcessIds);
                }

                if (operationResult != null) {
                    // remindMes, when present, is a JSON list of strings. Each string becomes an
                    // Info-level entry with primary key 0 in the operation result.
                    String remindMesStr = ((FormOperate) args.getSource()).getOption().getVariables().get("remindMes");
                    if (notEmpty(remindMesStr)) {
                        List<String> mesList = SerializationUtils.fromJsonString(remindMesStr, List.class);
                        mesList.forEach(mes -> {
                            OperateErrorInfo operateInfo = new OperateErrorInfo();
                            operateInfo.setErrorLevel(ErrorLevel.Info.name());
                            operateInfo.setMessage(mes);
                            operateInfo.setPkValue(0L);
                            operationResult.getAllErrorInfo().add(operateInfo);
                        });
                    }
                }
            }
        }
    }

    private void writeOpLog(AfterDoOperationEventArgs args, String opName) {

    }

    /**
     * Every bill opened from the list reports back under action id submit, so closedCallBack can
     * refresh the list after a successful submit in the bill form.
     */
    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        super.beforeShowBill(e);
        e.getParameter().setCloseCallBack(new CloseCallBack(this, "submit"));
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();

        // The submit action comes from beforeShowBill and reportExportAddActionId from
        // beforeExportData. A null action id is not handled by this switch.
        switch (actionId) {
            case "submit":
                // The return data is compared as text, so only a value whose string form is
                // success counts.
                if (StringUtils.equals("success", String.valueOf(closedCallBackEvent.getReturnData()))) {
                    this.getView().showSuccessNotification(ResManager.loadKDString("提交成功", "BgApplySplitBillPlugin_6", "epm-eb-formplugin", new Object[0]));
                    this.getBillListControl().refresh();
                }
                break;
            case "btn_batchapprove":
                if (ApproveOptimization.getInstance().isApproveConfirm(closedCallBackEvent.getReturnData())){
                    this.getView().showSuccessNotification(ResManager.loadKDString("审核成功", "ApproveBillListPlugin_27", "epm-eb-formplugin", new Object[0]));
                    // The selected bill numbers are read for the log before clearSelection runs,
                    // since afterwards the selection would be empty.
                    writeLog(ResManager.loadKDString("审核", "ApproveBillListPlugin_28", "epm-eb-formplugin", new Object[0]),
                            ResManager.loadResFormat("审核单据【%1】成功", "ApproveBillListPlugin_29", "epm-eb-formplugin",
                                    String.join("、", getSelectBillNos())));
                    this.getBillListControl().clearSelection();
                    this.getBillListControl().refresh();
                }
                break;
            case "reportExportAddActionId":
                ApproveOptimization.getInstance().handleCloseCallback(getView(), getModelId(),
                                                                      closedCallBackEvent.getReturnData());
                break;
            default:
                break;

        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Clicks on toolbar items reach itemClick through this listener.
        this.addItemClickListeners(new String[]{"_toolbar_"});
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();

        switch (itemKey) {
            case "updata":
                boolean updata = ApproveUpdata.getInstance().updata();
                if (updata) {
                    this.getView().showSuccessNotification(ResManager.loadKDString("升级成功","BizRuleGroupListPlugin2_9", "epm-eb-formplugin", new Object[0]));
                }else {
                    this.getView().showTipNotification(ResManager.loadKDString("升级失败,无旧数据或查看日志", "ApproveBillListPlugin_43", "epm-eb-formplugin", new Object[0]));
                }
                break;
            case "btn_audit":
                //批量审批
                List<Long> selectedMainOrgIds = getSelectedMainOrgIds();
                // Batch approval needs exactly one model in the filter; zero or several show a tip
                // instead.
                if (selectedMainOrgIds.size() != 1) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择一个体系", "ApproveBillListPlugin_30", "epm-eb-formplugin", new Object[0]));
                    return;
                }
                ApproveOptimization.getInstance().batchApprove(getView(), "", getPluginName(), selectedMainOrgIds.get(0), true, true);
                break;
            case "btn_exportdata":
                //导出数据
                beforeExportData();
                break;
            case "exportdownloadlist":
                //导出列表
                ApproveOptimization.getInstance().openDownloadPage(getView(), getModelId());
                break;
            case "examinecheck":
                //审核校验
                doExamineCheck();
            default:
                break;
        }
    }

    /**
     * Runs the examine check on the selected bills. If any of them no longer exist, the run stops
     * and their numbers are listed. Otherwise every loaded bill is checked, and the reports are
     * handed to CommitExaminCheck with the in-list execution type.
     */
    private void doExamineCheck() {
        BillList billList = this.getView().getControl("billlistap");
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();

        Set<Long> approveBillIds = new HashSet<>(16);
        Map<Long, String> billIdNumberMap = new HashMap<>(16);
        selectedRows.forEach(e -> {
            Long id = IDUtils.toLong(e.getPrimaryKeyValue());
            approveBillIds.add(id);
            billIdNumberMap.put(id, e.getNumber());
        });

        if (approveBillIds.isEmpty()) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据", "ApproveBillListPlugin_audit_6", "epm-eb-formplugin", new Object[0]));
            return;
        }
        DynamicObject[] billObjs = BusinessDataServiceHelper.load("eb_approvebill",
                "id,source,rptprocesstype,modelid,eborgid,dim_period,dim_datatype,dim_version,billstatus,entryentity.tempid", new QFilter("id", "in", approveBillIds).toArray());
        // Removing each loaded id leaves only selected bills that were deleted after the list was
        // shown.
        for (DynamicObject obj : billObjs) {
            billIdNumberMap.remove(obj.getLong("id"));
        }
        if (billIdNumberMap.size() > 0) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("单据%s已不存在，请刷新后重试。", "ApproveOptimization_38",
                            "epm-eb-formplugin", new Object[] {billIdNumberMap.values().toString()}));
            return;
        }
        if (billObjs.length == 0) {
            return;
        }

        List<ExamineCheckReport> examineCheckReports = ApproveBillSubmitHelper.getInstance().batCheckExamine(Arrays.asList(billObjs),
                null);

        new CommitExaminCheck().handleCheckReport(examineCheckReports, this.getView(), null, this,
                                                  ExamineExecTypeEnum.CheckInList);
    }

    /**
     * Export works on exactly one distinct selected bill. The export page reports back under
     * reportExportAddActionId, which closedCallBack handles.
     */
    private void beforeExportData() {
        BillList billList = this.getView().getControl("billlistap");
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();

        Set<Long> approveBillIds = new HashSet<>(16);
        selectedRows.forEach(e -> approveBillIds.add(IDUtils.toLong(e.getPrimaryKeyValue())));

        if (approveBillIds.size() != 1) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择一行数据", "ApproveBillListPlugin_audit_1", "epm-eb-formplugin", new Object[0]));
            return;
        }
        ApproveOptimization.getInstance().openExportPageFromList(getView(), new CloseCallBack(this, "reportExportAddActionId"),
                                                                 approveBillIds.iterator().next(), getModelId());
    }

    /**
     * Selected bill numbers as a set, so duplicates collapse and the order is not kept.
     */
    private Set<String> getSelectBillNos() {
        BillList billList = this.getView().getControl("billlistap");
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        Set<String> approveBillNos = new HashSet<>(16);
        selectedRows.forEach(e -> approveBillNos.add(e.getNumber()));
        return approveBillNos;
    }

    /**
     * Looks up the source id in the scheme map first and in the task list map second; without a
     * match, sourcename is left as it was.
     */
    private void setSourceName(DynamicObject next, Map<Object, DynamicObject> scheme, Map<Object, DynamicObject> taskList) {
        DynamicObject sourceObj = scheme.get(next.getLong("source_id"));
        if (sourceObj == null) {
            sourceObj = taskList.get(next.getLong("source_id"));
        }
        if (sourceObj != null) {

            next.set("sourcename", sourceObj.getString("name"));
        }
    }




    /**
     * In admin mode the check handles the click, and the base class is not called.
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        if (AdminModelUtil.checkAdminModeNeedResult(getModelId(),getView())){
            return;
        }
        super.hyperLinkClick(hyperLinkClickEvent);
    }

    /**
     * In admin mode the event is cancelled. In lookup mode the base class is skipped without
     * cancelling.
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs evt) {
        if (AdminModelUtil.checkAdminModeNeedResult(getModelId(),getView())) {
            evt.setCancel(true);
            return;
        }
        if (this.isLookUp()) {
            return;
        }
        super.billListHyperLinkClick(evt);
    }

    /**
     * The tempid.name column shows the composed report name, which is the same text the fast
     * filter matches.
     */
    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        String columnKey = ((AbstractColumnDesc) e.getSource()).getKey();
        if ("tempid.name".equals(columnKey)) {
            e.setFormatValue(getRptName((DynamicObject) e.getRowData()));
        }

    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
    }

    /**
     * Loaded once per plugin instance from the model cache helper and reused after that.
     */
    private Dimension getEntityCache() {
        if (entityCache == null) {
            entityCache = this.getIModelCacheHelper().getDimension(SysDimensionEnum.Entity.getNumber());
        }
        return entityCache;
    }

    /**
     * Only a list opened with a ListShowParameter can be in lookup mode.
     */
    private boolean isLookUp() {
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        if (formShowParameter instanceof ListShowParameter) {
            ListShowParameter listShowParameter = (ListShowParameter) formShowParameter;
            return listShowParameter.isLookUp();
        } else {
            return false;
        }
    }

    /**
     * Bills whose workflow history holds a submit record by the current user.
     */
    private Set<Long> getBillIdsForMySubmit(List<String> billIds) {
        Set<Long> filterBillIds = new HashSet<>(16);

        // 已经提交过的审批单
        QFilter recordFilter = new QFilter("businesskey", "in", billIds);
        recordFilter.and(new QFilter("userid", "=", getUserId()));
        recordFilter.and(new QFilter("resultnumber", "=", "submit"));

        DynamicObjectCollection recordList = QueryServiceHelper.query("wf_hicomment", "businesskey", recordFilter.toArray());

        for (DynamicObject record : recordList) {
            filterBillIds.add(record.getLong("businesskey"));
        }

        return filterBillIds;
    }

    /**
     * Bills where the current user has an approve or reject decision in the workflow history.
     */
    private Set<Long> getBillIdsForMyApprove(List<String> billIds) {
        Set<Long> filterBillIds = new HashSet<>(16);

        Long curUserId = UserUtils.getUserId();

        // 我审批过的
        QFilter recordFilter = new QFilter("businesskey", "in", billIds);
        recordFilter.and(new QFilter("userid", "=", curUserId));
        recordFilter.and(new QFilter("decisiontype", "in", Sets.newHashSet("approve", "reject")));

        DynamicObjectCollection recordList = QueryServiceHelper.query("wf_hicomment", "businesskey", recordFilter.toArray());

        for (DynamicObject record : recordList) {
            filterBillIds.add(record.getLong("businesskey"));
        }

        return filterBillIds;
    }

    /**
     * Union of the bills waiting for the user in workflow and the locally submitted bills within
     * his readable orgs.
     */
    private Set<Long> getBillIdsForWait(List<String> billIds) {

        Set<Long> workflowBillIds = getWorkflowBillIdsForWait(billIds);

        Set<Long> localBillIds = getLocalBillIdsForWait(billIds);

        Set<Long> filterBillIds = new HashSet<>(16);
        filterBillIds.addAll(workflowBillIds);
        filterBillIds.addAll(localBillIds);

        return filterBillIds;
    }

    /**
     * Bills where the current user has either a submit record or an approve or reject decision in
     * the workflow history.
     */
    private Set<Long> getBillIdsForHandled(List<String> billIds) {
        // 已处理的
        Set<Long> filterBillIds = new HashSet<>(16);

        Long curUserId = UserUtils.getUserId();

        // 已处理的
        QFilter recordFilter = new QFilter("businesskey", "in", billIds);
        recordFilter.and(new QFilter("userid", "=", curUserId));
        recordFilter.and(new QFilter("resultnumber", "=", "submit").or(new QFilter("decisiontype", "in", Sets.newHashSet("approve", "reject"))));

        DynamicObjectCollection recordList = QueryServiceHelper.query("wf_hicomment", "businesskey", recordFilter.toArray());
        for (DynamicObject record : recordList) {
            filterBillIds.add(record.getLong("businesskey"));
        }
        return filterBillIds;
    }

    /**
     * A bill counts when the current user is in the approver list that the workflow service
     * returns for its business key.
     */
    private Set<Long> getWorkflowBillIdsForWait(List<String> billIds) {

        // 待审批的
        Set<Long> workflowBillIds = new HashSet<>(16);
        Map<String, List<Long>> billApproveMap = WorkflowServiceHelper.getApproversMapByBusinessKeys(billIds.toArray(new String[billIds.size()]));
        if (kd.epm.eb.common.utils.CollectionUtils.isNotEmpty(billApproveMap)) {
            Set<Long> userIds = Sets.newLinkedHashSet();
            for (Map.Entry<String, List<Long>> entry : billApproveMap.entrySet()) {
                userIds.clear();
                userIds.addAll(entry.getValue());
                if (userIds.contains(getUserId())) {
                    workflowBillIds.add(IDUtils.toLong(entry.getKey()));
                }
            }
        }
        return workflowBillIds;
    }

    /**
     * Bills with no workflow history record at all, in SUBMIT status and created by the current
     * user. E.g. ids {1,2,3} with history only for 2 leave candidates {1,3}, and the status and
     * creator filters then apply.
     */
    private Set<Long> getLocalBillIdsForSubmit(List<String> billIds) {

        Set<String> workflowBillIds = new HashSet<>(billIds.size());
        QFilter recordFilter = new QFilter("businesskey", "in", billIds);
        DynamicObjectCollection recordList = QueryServiceHelper.query("wf_hicomment", "businesskey", recordFilter.toArray());
        for (DynamicObject record : recordList) {
            workflowBillIds.add(record.getString("businesskey"));
        }

        Set<String> copyBillIds = new HashSet<>(billIds);
        copyBillIds.removeAll(workflowBillIds);

        // When every bill has history, nothing is left to query and an empty set is returned.
        if (CollectionUtils.isEmpty(copyBillIds)) {
            return new HashSet<>(1);
        }

        Set<Long> ids = new HashSet<>(16);
        copyBillIds.stream().forEach(id -> ids.add(IDUtils.toLong(id)));

        Set<Long> localBillIds = new HashSet<>(16);

        // 本机构中心化提交的单据
        QFilter qFilter = new QFilter("id", "in", ids);

        qFilter.and(new QFilter("billstatus", "=", ApproveBillStatus.SUBMIT.getNumber()));
        qFilter.and(new QFilter("createrid.id", "=", getUserId()));
        DynamicObjectCollection approveBills = QueryServiceHelper.query("eb_approvebill", "id,eborgid.id", qFilter.toArray());
        for (DynamicObject approveBill : approveBills) {
            Long billId = approveBill.getLong("id");
            localBillIds.add(billId);
        }
        return localBillIds;
    }

    /**
     * A locally submitted bill is waiting for the user in two cases: the model is in
     * MemberPermHelper.getLimitedModelListByUser, or the bill's org is among the entity members he
     * can read under some business model of the model.
     */
    private Set<Long> getLocalBillIdsForWait(List<String> billIds) {

        Set<Long> localBillIds = new HashSet<>(16);

        // 已经提交但不在工作流中的单据，满足权限过滤条件的属于待办单据
        Map<Long, Long> billOrgMap = getLocalBillOrgMap(billIds);

        if (billOrgMap.isEmpty()) {
            return localBillIds;
        }

        Long modelId = getModelId();
        boolean isModelManage = MemberPermHelper.getLimitedModelListByUser().contains(modelId);

        if (isModelManage) {
            localBillIds.addAll(billOrgMap.keySet());
            return localBillIds;
        }

        // 检查权限
        Set<Long> permOrgIds = new HashSet<>(16);
        // Read permissions from all business models of the model are merged; the sort order does
        // not change the union.
        DynamicObjectCollection bizModelList = QueryServiceHelper.query("eb_businessmodel", "id", new QFilter[]{new QFilter("model.id", "=", modelId)}, "createdate desc");
        for (DynamicObject bizModel : bizModelList) {
            Long bizModelId = bizModel.getLong("id");
            Set<Long> permIds = DimMembPermHelper.getReadPermMembIds(SysDimensionEnum.Entity.getNumber(), getModelId(), bizModelId, true);
            permOrgIds.addAll(permIds);
        }
        // With no readable org, no local bill counts as waiting.
        if (CollectionUtils.isNotEmpty(permOrgIds)) {
            for (Map.Entry<Long, Long> entry : billOrgMap.entrySet()) {
                Long billId = entry.getKey();
                Long orgId = entry.getValue();
                if (permOrgIds.contains(orgId)) {
                    localBillIds.add(billId);
                }
            }
        }
        return localBillIds;
    }

    /**
     * 找到本地提交的单据及其所属组织
     * @return key:billId, value:orgId
     */
    private Map<Long, Long> getLocalBillOrgMap(List<String> billIds) {
        // Uses the same history rule as getLocalBillIdsForSubmit but without the creator
        // condition, and maps each bill in SUBMIT status to its eborgid.
        Set<String> workflowBillIds = new HashSet<>(billIds.size());
        QFilter recordFilter = new QFilter("businesskey", "in", billIds);
        DynamicObjectCollection recordList = QueryServiceHelper.query("wf_hicomment", "businesskey", recordFilter.toArray());
        for (DynamicObject record : recordList) {
            workflowBillIds.add(record.getString("businesskey"));
        }

        Set<String> copyBillIds = new HashSet<>(billIds);
        copyBillIds.removeAll(workflowBillIds);

        if (CollectionUtils.isEmpty(copyBillIds)) {
            return Maps.newHashMap();
        }

        Set<Long> localBillIds = new HashSet<>(16);
        copyBillIds.stream().forEach(id -> localBillIds.add(IDUtils.toLong(id)));

        // 本机构中心化提交的单据
        QFilter qFilter = new QFilter("id", "in", localBillIds);

        qFilter.and(new QFilter("billstatus", "=", ApproveBillStatus.SUBMIT.getNumber()));
        DynamicObjectCollection approveBills = QueryServiceHelper.query("eb_approvebill", "id,eborgid.id", qFilter.toArray());

        Map<Long, Long> billOrgMap = new HashMap<>(approveBills.size());
        for (DynamicObject approveBill : approveBills) {
            Long billId = approveBill.getLong("id");
            Long orgId = approveBill.getLong("eborgid.id");
            billOrgMap.put(billId, orgId);
        }
        return billOrgMap;
    }

    @Override
    protected Boolean checkDataRulePerm() {
        return true;
    }
}
