/*
 * Links approval bills ("eb_approvebill") to the report processes ("eb_reportprocess") named in
 * their "entryentity" rows. It finds which processes a bill holds, checks for conflicts between
 * bills, and writes submit status back to processes. Most methods start from processBillMap, which
 * loads the bills and maps each process id to the bill whose entry lists it. They then query
 * processes by those ids and compare each one's status and approvebill link. Status codes come
 * from ApproveBillStatus. Writers load full objects and save them back; readers work on query
 * rows.
 */
package kd.epm.eb.business.approvetype;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.epm.eb.common.Pair;
import kd.epm.eb.common.approveBill.Entity.ApproveBillStatus;

/**
 * 审批单与报表提交过程
 */
public class ApproveUtils {

    /**
     * The class keeps no mutable fields, so every caller of getInstance can share this one object.
     */
    private static final ApproveUtils INSTANCE = new ApproveUtils();
    private static final String BILL = "eb_approvebill";
    private static final String PROCESS = "eb_reportprocess";
    /**
     * The codes are read from the enum once, so SUBMIT and REJECT hold the stored one-letter
     * values that queries and writes compare against.
     */
    private static final String SUBMIT = ApproveBillStatus.SUBMIT.getNumber();
    private static final String REJECT = ApproveBillStatus.REJECT.getNumber();

    public static ApproveUtils getInstance() {
        return INSTANCE;
    }

    /** 单据id → 当前审批人名称 */
    public Map<String, String> getNextAuditor(List<String> billIds) {
        // For each bill key the workflow helper returns, the method loads those users from cache
        // and joins their names with commas, in user id order. Ids that load no user are dropped,
        // so a key whose users all fail to load maps to an empty string. Bills the helper does not
        // return get no entry.
        Map<String, String> auditors = new HashMap<>(16);
        WorkflowServiceHelper.getApproversMapByBusinessKeys(billIds.toArray(new String[0])).forEach((billId, userIds) -> {
            Map<Object, DynamicObject> users = BusinessDataServiceHelper.loadFromCache("bos_user", "name", new QFilter("id", "in", userIds).toArray());
            auditors.put(billId, userIds.stream().map(users::get).filter(Objects::nonNull).map(user -> user.getString("name"))
                    .collect(Collectors.joining(",")));
        });
        return auditors;
    }

    public String buildCentralBillRptName(String tempName, String orgName) {
        // Example: template "利润表" with org "华东公司" gives "利润表(华东公司)".
        return tempName + "(" + orgName + ")";
    }

    /** 审批单分录中的报表过程 */
    public Set<Long> getApproveRefReportProcessIds(Collection<Long> billIds) {
        // The key set is copied, so the caller may change the returned set.
        return new HashSet<>(processBillMap(billIds).keySet());
    }

    /** 驳回状态的审批单；这些单据上驳回的报表过程加入 processIds */
    public List<Long> getInRejectApproveBills(List<Long> billIds, Set<Long> processIds) {
        List<Long> rejectBills = new ArrayList<>(16);
        // The first query keeps only the listed bills in REJECT status. The second query keeps
        // only processes that are linked through approvebill to those bills and are also in
        // REJECT.
        QFilter billFilter = new QFilter("id", "in", billIds).and(new QFilter("billstatus", "=", REJECT));
        QueryServiceHelper.query(BILL, "id", billFilter.toArray()).forEach(bill -> rejectBills.add(bill.getLong("id")));
        QFilter processFilter = new QFilter("approvebill", "in", rejectBills).and(new QFilter("status", "=", REJECT));
        // The caller's processIds is added to here, so it must be a mutable set.
        QueryServiceHelper.query(PROCESS, "id", processFilter.toArray()).forEach(process -> processIds.add(process.getLong("id")));
        return rejectBills;
    }

    /** 仍为驳回、且不在这些审批单中的报表过程名称 */
    public Set<String> getNotAllDealProcesses(Set<Long> processIds, List<Long> billIds) {
        // Processes listed in these bills are left out. Any other id in processIds whose status is
        // still REJECT is returned by name, in query order, and equal names collapse into one.
        Set<Long> inBills = processBillMap(billIds).keySet();
        Set<String> names = new LinkedHashSet<>();
        QFilter filter = new QFilter("id", "in", processIds).and(new QFilter("status", "=", REJECT));
        for (DynamicObject process : QueryServiceHelper.query(PROCESS, "id,name", filter.toArray())) {
            if (!inBills.contains(process.getLong("id"))) {
                names.add(process.getString("name"));
            }
        }
        return names;
    }

    /** 分录中已经通过其他审批单提交的报表：名称以“、”连接，及其过程id；没有时为 null */
    public Pair<String, Set<Long>> validateApproveBillCanSubmit(Set<Long> billIds) {
        // A process counts as submitted elsewhere when its status is SUBMIT and its approvebill
        // differs from the bill that lists it. Example: bill 91 lists process 82, but 82 is linked
        // to bill 92 with status "B", so its name is added. The method returns null when no such
        // process is found.
        Map<Long, Long> processBills = processBillMap(billIds);
        List<String> names = new ArrayList<>(16);
        Set<Long> submitted = new HashSet<>(16);
        QFilter filter = new QFilter("id", "in", processBills.keySet()).and(new QFilter("status", "=", SUBMIT));
        for (DynamicObject process : QueryServiceHelper.query(PROCESS, "id,name,approvebill.id", filter.toArray())) {
            // getLong gives a primitive long, so the Long from the map is unboxed and the two
            // values compare as numbers. The key is always present, because the filter was built
            // from this map's key set.
            if (process.getLong("approvebill.id") != processBills.get(process.getLong("id"))) {
                names.add(process.getString("name"));
                submitted.add(process.getLong("id"));
            }
        }
        return submitted.isEmpty() ? null : new Pair<>(String.join("、", names), submitted);
    }

    /** 从审批单分录中去掉这些报表 */
    public void deleteHasSubmitReport(Set<Long> processIds, Set<Object> billPks) {
        // Each bill is loaded whole, loses every row whose rptprocess id is in processIds, and is
        // saved in one batch, even if it had no matching row.
        DynamicObject[] bills = BusinessDataServiceHelper.load(billPks.toArray(), EntityMetadataCache.getDataEntityType(BILL));
        for (DynamicObject bill : bills) {
            bill.getDynamicObjectCollection("entryentity").removeIf(row -> processIds.contains(row.getLong("rptprocess")));
        }
        SaveServiceHelper.save(bills);
    }

    /** 是否有报表同时在两张审批单中 */
    public boolean validateApproveBillReportRepeat(DynamicObject[] bills) {
        Set<Long> seen = new HashSet<>(16);
        // Bills are checked in array order. Each bill's processes are compared with those of the
        // earlier bills, and the first overlap returns true. A process repeated inside one bill
        // does not count, because the key set collapses it. Each bill costs one load.
        for (DynamicObject bill : bills) {
            Set<Long> own = processBillMap(List.of(bill.getLong("id"))).keySet();
            if (own.stream().anyMatch(seen::contains)) {
                return true;
            }
            seen.addAll(own);
        }
        return false;
    }

    /** 分录中未驳回的报表记为由该审批单提交 */
    public void saveSubmitInfos(Set<Long> billIds) {
        Map<Long, Long> processBills = processBillMap(billIds);
        // Processes in any status except REJECT are set to SUBMIT and linked to the bill that
        // lists them.
        markSubmitted(processBills, new QFilter("id", "in", processBills.keySet()).and(new QFilter("status", "!=", REJECT)));
    }

    /** processIds 中驳回的报表记为由所在审批单重新提交 */
    public void updateRejectBillStatus(Set<Long> billIds, Set<Long> processIds) {
        // Only ids in processIds whose status is REJECT are changed. The bill map supplies which
        // bill each one is linked to.
        markSubmitted(processBillMap(billIds), new QFilter("id", "in", processIds).and(new QFilter("status", "=", REJECT)));
    }

    /** 工作流有审批人时审批类型为“1”，否则为“0” */
    public void saveApproveBillAuditType(Set<Long> billIds) {
        // The workflow map is keyed by bill ids as strings, so each bill's primary key is turned
        // into a string before it is looked up.
        Map<String, List<Long>> approvers = WorkflowServiceHelper.getApproversMapByBusinessKeys(billIds.stream().map(String::valueOf).toArray(String[]::new));
        DynamicObject[] bills = BusinessDataServiceHelper.load(billIds.toArray(), EntityMetadataCache.getDataEntityType(BILL));
        for (DynamicObject bill : bills) {
            bill.set("audittype", approvers.containsKey(String.valueOf(bill.getPkValue())) ? "1" : "0");
        }
        SaveServiceHelper.save(bills);
    }

    /**
     * Loads the processes that match the filter, sets each one to SUBMIT, and points its
     * approvebill at the bill the map gives for its id. All of them are saved in one call, with
     * one loadSingle per process.
     */
    private void markSubmitted(Map<Long, Long> processBills, QFilter filter) {
        DynamicObject[] processes = BusinessDataServiceHelper.load(PROCESS, "id,status,approvebill", filter.toArray());
        for (DynamicObject process : processes) {
            process.set("status", SUBMIT);
            process.set("approvebill", BusinessDataServiceHelper.loadSingle(processBills.get(process.getLong("id")), EntityMetadataCache.getDataEntityType(BILL)));
        }
        SaveServiceHelper.save(processes);
    }

    /** 报表过程id → 所在审批单id */
    private Map<Long, Long> processBillMap(Collection<Long> billIds) {
        Map<Long, Long> processBills = new HashMap<>(16);
        for (DynamicObject bill : BusinessDataServiceHelper.load(billIds.toArray(), EntityMetadataCache.getDataEntityType(BILL))) {
            for (DynamicObject row : bill.getDynamicObjectCollection("entryentity")) {
                // Rows with rptprocess 0 name no process and are skipped. If several bills list
                // the same process, the bill loaded last wins.
                if (row.getLong("rptprocess") != 0L) {
                    processBills.put(row.getLong("rptprocess"), bill.getLong("id"));
                }
            }
        }
        return processBills;
    }
}
