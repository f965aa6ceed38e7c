// Stand-in for the host platform's entity storage: one in-memory store keyed by entity name, handing out copies.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class EntityStore {

    private static final Map<String, Map<Object, DynamicObject>> STORE = new ConcurrentHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(100000L);

    /** Copies of the objects of an entity that pass every filter; null filters pass all. */
    public static List<DynamicObject> find(String entity, QFilter[] filters) {
        return STORE.getOrDefault(entity, Map.of()).values().stream()
                .filter(object -> filters == null || Arrays.stream(filters).filter(Objects::nonNull).allMatch(filter -> filter.test(object)))
                .map(DynamicObject::copy).collect(Collectors.toList());
    }

    /** Empties the store, as a fresh tenant has it. */
    public static void clear() {
        STORE.clear();
    }

    /** Gives a new object a positive Long id and stores a copy. */
    public static Object[] save(DynamicObject[] objects) {
        return Arrays.stream(objects).map(object -> {
            if (object.getLong("id") == 0L) {
                object.set("id", IDS.incrementAndGet());
            }
            STORE.computeIfAbsent(object.getDynamicObjectType().getName(), key -> new ConcurrentSkipListMap<>())
                    .put(object.getPkValue(), object.copy());
            return object.getPkValue();
        }).toArray();
    }
}
