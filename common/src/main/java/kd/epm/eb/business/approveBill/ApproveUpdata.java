/*
 * Upgrades old approve bills. Each entry row that has a template but no report process gets a new
 * eb_reportprocess named after the template and carrying the bill's status. Processes are saved
 * one at a time as they are created, and the changed bills are saved together at the end. The
 * result tells whether any bill changed.
 */
package kd.epm.eb.business.approveBill;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 旧审批单升级：分录中有报表模板而没有报表过程的，补上报表过程
 */
public class ApproveUpdata {

    private static final Log log = LogFactory.getLog(ApproveUpdata.class);
    private static final ApproveUpdata INSTANCE = new ApproveUpdata();

    public static ApproveUpdata getInstance() {
        return INSTANCE;
    }

    /** 有分录升级时为 true；没有旧数据或失败时为 false */
    public boolean updata() {
        try {
            List<DynamicObject> upgraded = new ArrayList<>(16);
            // A null filter loads every eb_approvebill, with only id, status and entry rows.
            for (DynamicObject bill : BusinessDataServiceHelper.load("eb_approvebill", "id,billstatus,entryentity", null)) {
                boolean changed = false;
                for (DynamicObject row : bill.getDynamicObjectCollection("entryentity")) {
                    DynamicObject template = row.getDynamicObject("tempid");
                    // Rows without a template, or that already have a process, are skipped. A
                    // second run therefore creates nothing and returns false.
                    if (template == null || row.getDynamicObject("rptprocess") != null) {
                        continue;
                    }
                    DynamicObject process = BusinessDataServiceHelper.newDynamicObject("eb_reportprocess");
                    process.set("name", template.getString("name"));
                    process.set("status", bill.getString("billstatus"));
                    process.set("approvebill", bill.copy());
                    SaveServiceHelper.save(new DynamicObject[]{process});
                    row.set("rptprocess", process);
                    changed = true;
                }
                if (changed) {
                    upgraded.add(bill);
                }
            }
            // Any exception, including one from this save, is logged and returns false, so false
            // does not tell a failure apart from having no old data.
            SaveServiceHelper.save(upgraded.toArray(new DynamicObject[0]));
            return !upgraded.isEmpty();
        } catch (Exception e) {
            log.error("ApproveUpdata:error", e);
            return false;
        }
    }
}
