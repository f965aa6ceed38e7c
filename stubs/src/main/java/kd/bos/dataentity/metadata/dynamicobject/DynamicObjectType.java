// Stand-in for the host platform's DynamicObjectType: an entity name and the properties a row was built with.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;
import java.util.List;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements Serializable {

    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType(String name, List<String> properties) {
        this.name = name;
        this.properties.addAll(properties);
    }

    public String getName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }
}
