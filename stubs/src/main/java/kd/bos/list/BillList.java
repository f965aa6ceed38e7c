// Stand-in for the host platform's BillList: the list control, its entity and the rows the user selected.
package kd.bos.list;

import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class BillList {

    private final ListView view;
    private final String entity;
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    public BillList(ListView view, String entity) {
        this.view = view;
        this.entity = entity;
    }

    public DynamicObjectType getEntityType() {
        return new DynamicObjectType(entity, List.of());
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    public ListSelectedRow getCurrentSelectedRowInfo() {
        return selectedRows.isEmpty() ? null : selectedRows.get(0);
    }

    public void clearSelection() {
        selectedRows.clear();
    }

    public void refresh() {
        view.refresh();
    }
}
