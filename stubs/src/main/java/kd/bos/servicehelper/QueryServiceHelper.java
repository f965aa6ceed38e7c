// Stand-in for the host platform's QueryServiceHelper: flat rows keyed by the selected field names.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
        List<String> names = Arrays.stream(fields.split(",")).map(String::trim).toList();
        DynamicObjectType type = new DynamicObjectType(entity, names);
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (DynamicObject object : EntityStore.find(entity, filters)) {
            DynamicObject row = new DynamicObject(type);
            names.forEach(name -> row.set(name, object.get(name)));
            rows.add(row);
        }
        return rows;
    }

    /** The order is not kept. */
    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String orderBy) {
        return query(entity, fields, filters);
    }
}
