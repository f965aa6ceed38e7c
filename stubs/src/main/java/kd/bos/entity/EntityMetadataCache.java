// Stand-in for the host platform's EntityMetadataCache: the type of an entity by name.
package kd.bos.entity;

import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntityMetadataCache {

    public static DynamicObjectType getDataEntityType(String entity) {
        return new DynamicObjectType(entity, List.of());
    }
}
