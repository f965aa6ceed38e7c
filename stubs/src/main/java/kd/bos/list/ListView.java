// Stand-in for the host platform's list page: runs a list plug-in's events as the platform does and prints what it shows.
package kd.bos.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Nothing comes from a user here: each event fires only when code calls open, search, select,
 * click, clickBillLink, doOperation, answerConfirm or closeForm, and every showPage call runs
 * setFilter, beforeCreateListDataProvider and packageData again before it returns.
 */
public class ListView implements IFormView {

    public final AbstractListPlugin plugin;
    public final ListShowParameter showParameter = new ListShowParameter();
    public final BillList billList;
    public final Tab tab = new Tab();
    public final CommonFilterColumn modelColumn = new CommonFilterColumn("modelid.name");
    /** The filter panel's other conditions (query type, quick search) and the platform's data-permission filters. */
    public final List<QFilter> filterValues = new ArrayList<>();
    public final List<QFilter> dataPermQFilters = new ArrayList<>();
    /** One line for each notification, confirm and form shown; the forms themselves; the rows and report types shown. */
    public final List<String> shown = new ArrayList<>();
    public final List<FormShowParameter> forms = new ArrayList<>();
    public DynamicObjectCollection rows = new DynamicObjectCollection();
    public final List<Object> reportTypes = new ArrayList<>();
    private static final int PAGE_SIZE = 20;
    public OperationResult lastResult;
    private final String entity;
    private final List<String> fields;
    private final Map<String, String> cache = new HashMap<>();
    private List<Long> chosenModels = List.of();
    private ConfirmCallBackListener confirm;

    public ListView(AbstractListPlugin plugin, String entity, String... fields) {
        this.plugin = plugin;
        this.entity = entity;
        this.fields = Arrays.asList(fields);
        this.billList = new BillList(this, entity);
    }

    public void open() {
        plugin.setView(this);
        plugin.initialize();
        plugin.registerListener(new EventObject(this));
        plugin.beforeCreateListColumns(new BeforeCreateListColumnsArgs());
        plugin.filterContainerInit(new FilterContainerInitArgs(List.of(modelColumn)));
        String model = modelColumn.getDefaultValue();
        search(model == null ? List.of() : List.of(Long.valueOf(model)));
    }

    public void search(List<Long> models) {
        chosenModels = models;
        plugin.filterContainerSearchClick(new FilterContainerSearchClickArgs(models));
        refresh();
    }

    public void refresh() {
        showPage(0);
    }

    /** Shows one page of the list, counted from 0. */
    public void showPage(int page) {
        QFilter mainOrg = chosenModels.isEmpty() ? null : new QFilter("modelid", "in", chosenModels);
        SetFilterEvent filterEvent = new SetFilterEvent(billList, filterValues, mainOrg, dataPermQFilters);
        plugin.setFilter(filterEvent);
        BeforeCreateListDataProviderArgs providerArgs = new BeforeCreateListDataProviderArgs();
        plugin.beforeCreateListDataProvider(providerArgs);
        ListDataProvider provider = providerArgs.getListDataProvider() == null ? new ListDataProvider() : providerArgs.getListDataProvider();
        List<QFilter> filters = new ArrayList<>(filterEvent.getQFilters());
        filters.add(mainOrg);
        filters.addAll(filterEvent.getDataPermQFilters());
        provider.setQuery(entity, fields, filters.toArray(new QFilter[0]));
        rows = provider.getData(page * PAGE_SIZE, PAGE_SIZE);
        reportTypes.clear();
        for (DynamicObject row : rows) {
            DynamicObject template = row.getDynamicObject("entryentity.tempid");
            PackageDataEvent event = new PackageDataEvent(new AbstractColumnDesc("tempid.name") { }, row, template == null ? null : template.getString("name"));
            plugin.packageData(event);
            reportTypes.add(event.getFormatValue());
        }
    }

    /** The filters a plug-in puts on the model picker of the filter panel. */
    public List<QFilter> openModelPicker() {
        BeforeFilterF7SelectEvent event = new BeforeFilterF7SelectEvent("modelid.name");
        plugin.filterContainerBeforeF7Select(event);
        return event.getQfilters();
    }

    public void select(String... billNos) {
        for (String billNo : billNos) {
            rows.stream().filter(row -> billNo.equals(row.getString("billno"))).findFirst()
                    .ifPresent(row -> billList.getSelectedRows().add(new ListSelectedRow(row.getPkValue(), billNo)));
        }
    }

    public void click(String itemKey) {
        if (!plugin.getItemClickKeys().contains("_toolbar_")) {
            return;
        }
        try {
            BeforeItemClickEvent before = new BeforeItemClickEvent(this, itemKey);
            plugin.beforeItemClick(before);
            if (!before.isCancel()) {
                plugin.itemClick(new ItemClickEvent(this, itemKey));
            }
        } catch (KDBizException e) {
            showTipNotification(e.getMessage());
        }
    }

    public void clickBillLink(Object pk) {
        HyperLinkClickArgs args = new HyperLinkClickArgs();
        plugin.billListHyperLinkClick(args);
        if (args.isCancel() || showParameter.isLookUp()) {
            return;
        }
        FormShowParameter bill = new FormShowParameter();
        bill.setFormId(entity);
        bill.setCustomParam("pkId", pk);
        plugin.beforeShowBill(new BeforeShowBillFormEvent(bill));
        showForm(bill);
    }

    /** Runs an operation on the selected rows; the platform's submit sets billstatus "B" and saves. */
    public void doOperation(String operateKey, OperateOption option) {
        FormOperate operate = new FormOperate(operateKey, option);
        ListSelectedRowCollection selected = new ListSelectedRowCollection();
        selected.addAll(billList.getSelectedRows());
        try {
            BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate, selected);
            plugin.beforeDoOperation(before);
            if (before.isCancel()) {
                return;
            }
            lastResult = new OperationResult();
            // Only submit and refresh have an effect here; any other key goes straight on to
            // afterDoOperation with a fresh OperationResult, while the platform runs the operation
            // defined for that key.
            if ("submit".equals(operateKey)) {
                DynamicObject[] bills = BusinessDataServiceHelper.load(selected.stream().map(ListSelectedRow::getPrimaryKeyValue).toArray(),
                        EntityMetadataCache.getDataEntityType(entity));
                Arrays.stream(bills).forEach(bill -> bill.set("billstatus", "B"));
                lastResult.getSuccessPkIds().addAll(Arrays.asList(SaveServiceHelper.save(bills)));
            } else if ("refresh".equals(operateKey)) {
                refresh();
            }
            plugin.afterDoOperation(new AfterDoOperationEventArgs(operate, operateKey, lastResult));
        } catch (KDBizException e) {
            showTipNotification(e.getMessage());
        }
    }

    public void answerConfirm(MessageBoxResult result) {
        plugin.confirmCallBack(new MessageBoxClosedEvent(confirm.getCallBackId(), result));
    }

    public void closeForm(FormShowParameter form, Object returnData) {
        Object target = form.getCloseCallBack() == null ? null : form.getCloseCallBack().getPlugin();
        if (target == plugin || plugin.getClass().getName().equals(target)) {
            plugin.closedCallBack(new ClosedCallBackEvent(form.getCloseCallBack().getActionId(), returnData));
        }
    }

    private void show(String line) {
        System.out.println(line);
        shown.add(line);
    }

    @Override
    public ListShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            public String get(String key) {
                return cache.get(key);
            }

            public void put(String key, String value) {
                cache.put(key, value);
            }

            public void remove(String key) {
                cache.remove(key);
            }
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        // Keys other than billlistap and tabap give null here, whereas the platform returns the
        // form's control with that key.
        return (T) ("billlistap".equals(key) ? billList : "tabap".equals(key) ? tab : null);
    }

    @Override
    public void showTipNotification(String message) {
        show("tip: " + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        show("success: " + message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        // No dialog opens: the message is only recorded, and the listener is kept until
        // answerConfirm supplies the answer that the platform would get from the user.
        confirm = listener;
        show("confirm: " + message);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        // The form is only recorded and printed; nothing opens, and its return is simulated by
        // calling closeForm.
        forms.add(parameter);
        show("form: " + parameter);
    }

    @Override
    public void invokeOperation(String operation) {
        doOperation(operation, new OperateOption());
    }
}
