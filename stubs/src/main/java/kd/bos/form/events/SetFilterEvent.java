// Stand-in for the host platform's SetFilterEvent: the filters of a list query, before it runs.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class SetFilterEvent extends EventObject {

    private List<QFilter> qFilters;
    private final QFilter mainOrgQFilter;
    private List<QFilter> dataPermQFilters;

    public SetFilterEvent(Object source, List<QFilter> qFilters, QFilter mainOrgQFilter, List<QFilter> dataPermQFilters) {
        super(source);
        this.qFilters = new ArrayList<>(qFilters);
        this.mainOrgQFilter = mainOrgQFilter;
        this.dataPermQFilters = new ArrayList<>(dataPermQFilters);
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public void setQFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }

    public QFilter getMainOrgQFilter() {
        return mainOrgQFilter;
    }

    public List<QFilter> getDataPermQFilters() {
        return dataPermQFilters;
    }

    public void setDataPermQFilters(List<QFilter> dataPermQFilters) {
        this.dataPermQFilters = dataPermQFilters;
    }
}
