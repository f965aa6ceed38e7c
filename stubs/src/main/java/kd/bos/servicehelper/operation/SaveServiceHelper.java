// Stand-in for the host platform's SaveServiceHelper: saves into the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.EntityStore;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] objects) {
        return EntityStore.save(objects);
    }
}
