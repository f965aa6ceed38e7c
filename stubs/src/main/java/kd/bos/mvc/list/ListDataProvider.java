// Stand-in for the host platform's ListDataProvider: reads the list's rows from the in-memory store.
package kd.bos.mvc.list;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.EntityStore;

public class ListDataProvider {

    private String entity;
    private List<String> fields;
    private QFilter[] filters;

    /** Set by the list before it asks for data. */
    public void setQuery(String entity, List<String> fields, QFilter[] filters) {
        this.entity = entity;
        this.fields = fields;
        this.filters = filters;
    }

    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectType type = new DynamicObjectType(entity, fields);
        DynamicObjectCollection rows = new DynamicObjectCollection();
        EntityStore.find(entity, filters).stream().skip(start).limit(limit).forEach(object -> {
            DynamicObject row = new DynamicObject(type);
            fields.forEach(field -> row.set(field, object.get(field)));
            rows.add(row);
        });
        return rows;
    }

    public int getMaxCount() {
        return 10000;
    }
}
