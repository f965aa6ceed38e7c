// Stand-in for the host platform's WorkflowServiceHelper: the current approvers, from the wf_task entity.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class WorkflowServiceHelper {

    /** Business key → its current approvers; keys with none are left out. */
    public static Map<String, List<Long>> getApproversMapByBusinessKeys(String[] businessKeys) {
        Map<String, List<Long>> approvers = new HashMap<>();
        for (DynamicObject task : QueryServiceHelper.query("wf_task", "businesskey,userid", new QFilter("businesskey", "in", businessKeys).toArray())) {
            approvers.computeIfAbsent(task.getString("businesskey"), key -> new ArrayList<>()).add(task.getLong("userid"));
        }
        return approvers;
    }
}
