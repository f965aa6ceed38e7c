// Stand-in for the host platform's QFilter: a condition evaluated against the objects of the in-memory store.
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter implements Serializable {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new QFilterNest(filter, true));
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new QFilterNest(filter, false));
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public List<QFilterNest> getNests(boolean all) {
        return nests;
    }

    /** Its own condition, then the nested and/or filters left to right. */
    public boolean test(DynamicObject object) {
        boolean result = testSelf(object);
        for (QFilterNest nest : nests) {
            result = nest.and ? result && nest.filter.test(object) : result || nest.filter.test(object);
        }
        return result;
    }

    private boolean testSelf(DynamicObject object) {
        List<Object> found = new ArrayList<>();
        collect(object, property, found);
        Set<String> wanted = (value instanceof Collection ? ((Collection<?>) value).stream()
                : value instanceof Object[] ? Arrays.stream((Object[]) value) : java.util.stream.Stream.of(value))
                .map(QFilter::text).collect(Collectors.toSet());
        return found.stream().map(QFilter::text).anyMatch(text -> {
            // Only =, in, != and not in are evaluated, by comparing text forms; any other operator
            // matches nothing here, though the platform's QFilter also takes operators such as >
            // and like.
            switch (cp) {
                case "=":
                case "in":
                    return wanted.contains(text);
                case "!=":
                case "not in":
                    return !wanted.contains(text);
                default:
                    return false;
            }
        });
    }

    /** The values a path reaches; a path through an entry reaches one value a row. */
    private static void collect(Object current, String path, List<Object> found) {
        if (current instanceof DynamicObjectCollection) {
            ((DynamicObjectCollection) current).forEach(row -> collect(row, path, found));
        } else if (path == null) {
            found.add(current);
        } else if (current instanceof DynamicObject) {
            DynamicObject object = (DynamicObject) current;
            int dot = path.indexOf('.');
            Object head = dot < 0 ? null : object.get(path.substring(0, dot));
            if (head instanceof DynamicObject || head instanceof DynamicObjectCollection) {
                collect(head, path.substring(dot + 1), found);
            } else {
                collect(object.get(path), null, found);
            }
        } else {
            found.add(null);
        }
    }

    private static String text(Object value) {
        return value instanceof DynamicObject ? String.valueOf(((DynamicObject) value).getPkValue()) : String.valueOf(value);
    }

    public static class QFilterNest implements Serializable {

        private final QFilter filter;
        private final boolean and;

        QFilterNest(QFilter filter, boolean and) {
            this.filter = filter;
            this.and = and;
        }

        public QFilter getFilter() {
            return filter;
        }
    }
}
