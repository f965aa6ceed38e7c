/*
 * Opens the pop-up forms behind the approve-bill list's batch approval and export buttons, each
 * with the model id as custom parameter model. Batch approval passes the primary keys of the
 * selected rows and registers a close callback to the caller's btn_batchapprove action.
 * isApproveConfirm then reads what that form returned. Export opens the export form for one bill,
 * and handleCloseCallback opens the download list once that form returns any data.
 */
package kd.epm.eb.formplugin.approveBill;

import java.util.stream.Collectors;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.list.BillList;

/**
 * 审批单列表的批量审批与导出
 */
public class ApproveOptimization {

    /**
     * One shared instance; the class keeps no other state.
     */
    private static final ApproveOptimization INSTANCE = new ApproveOptimization();

    public static ApproveOptimization getInstance() {
        return INSTANCE;
    }

    /** 打开批量审批页面，关闭时回调指定插件的 btn_batchapprove */
    public void batchApprove(IFormView view, String comment, String pluginName, Long modelId, boolean fromList, boolean needCallBack) {
        BillList billList = view.getControl("billlistap");
        FormShowParameter parameter = form("eb_batchapprove", modelId);
        // Only the selected rows of the billlistap control are sent; an empty selection gives an
        // empty list.
        parameter.setCustomParam("billIds", billList.getSelectedRows().stream().map(row -> row.getPrimaryKeyValue()).collect(Collectors.toList()));
        parameter.setCloseCallBack(new CloseCallBack(pluginName, "btn_batchapprove"));
        view.showForm(parameter);
    }

    public boolean isApproveConfirm(Object returnData) {
        // Accepts a Boolean true or the string "true". A form that closes with false, null or
        // anything else is not a confirmation; e.g. the toolbar test gets no message after false.
        return Boolean.TRUE.equals(returnData) || "true".equals(returnData);
    }

    public void openExportPageFromList(IFormView view, CloseCallBack closeCallBack, Long billId, Long modelId) {
        FormShowParameter parameter = form("eb_approvebillexport", modelId);
        parameter.setCustomParam("bill", billId);
        parameter.setCloseCallBack(closeCallBack);
        view.showForm(parameter);
    }

    /** 导出页面返回数据时打开下载列表 */
    public void handleCloseCallback(IFormView view, Long modelId, Object returnData) {
        if (returnData != null) {
            openDownloadPage(view, modelId);
        }
    }

    public void openDownloadPage(IFormView view, Long modelId) {
        view.showForm(form("eb_exportdownloadlist", modelId));
    }

    private FormShowParameter form(String formId, Long modelId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setCustomParam("model", modelId);
        return parameter;
    }
}
