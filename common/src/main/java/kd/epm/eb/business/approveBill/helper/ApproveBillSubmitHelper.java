/*
 * Provides two steps used when submitting approve bills. One fills an empty org with the model's
 * root org. The other builds one audit check report per bill from failed eb_examineresult rows.
 * Both are reached through one shared instance that keeps no other state.
 */
package kd.epm.eb.business.approveBill.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.examine.domain.report.ExamineCheckReport;

/**
 * 审批单提交
 */
public class ApproveBillSubmitHelper {

    private static final ApproveBillSubmitHelper INSTANCE = new ApproveBillSubmitHelper();

    public static ApproveBillSubmitHelper getInstance() {
        return INSTANCE;
    }

    /** 没有组织的审批单取体系的根组织 */
    public void autoAddBailOrg(Set<Long> billIds, Long modelId) {
        // The root is the model's org whose parent is 0; e.g. model 10 in the tests gives org 11.
        DynamicObject root = BusinessDataServiceHelper.loadSingleFromCache("epm_entitymembertree", "id,name",
                new QFilter("model", "=", modelId).and(new QFilter("parent", "=", 0L)).toArray());
        DynamicObject[] bills = BusinessDataServiceHelper.load("eb_approvebill", "id,eborgid", new QFilter("id", "in", billIds).toArray());
        for (DynamicObject bill : bills) {
            // Bills that already have an org keep it, and every loaded bill is saved, changed or
            // not.
            if (bill.getDynamicObject("eborgid") == null) {
                bill.set("eborgid", root);
            }
        }
        SaveServiceHelper.save(bills);
    }

    /** 每张审批单一份报告：其体系、组织、期间与分录报表下未通过的审核规则 */
    public List<ExamineCheckReport> batCheckExamine(List<DynamicObject> bills, Map<String, Object> options) {
        List<ExamineCheckReport> reports = new ArrayList<>(bills.size());
        for (DynamicObject bill : bills) {
            // A bill with no entry rows gives an empty template set for the in filter.
            Set<Long> templates = bill.getDynamicObjectCollection("entryentity").stream().map(row -> row.getLong("tempid")).collect(Collectors.toSet());
            QFilter filter = new QFilter("model", "=", bill.get("modelid")).and(new QFilter("org", "=", bill.get("eborgid")))
                    .and(new QFilter("period", "=", bill.get("dim_period"))).and(new QFilter("template", "in", templates))
                    .and(new QFilter("pass", "=", false));
            List<String> failed = QueryServiceHelper.query("eb_examineresult", "examine", filter.toArray()).stream()
                    .map(result -> result.getString("examine")).distinct().collect(Collectors.toList());
            reports.add(new ExamineCheckReport(bill.getString("billno"), failed));
        }
        return reports;
    }
}
