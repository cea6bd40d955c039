// Stand-in for the platform's QFilter: a condition on a property path (a.b for nested fields and
// rows), tested against stored rows. Values are compared by their string form, base data by its id.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    /** This filter, now also requiring the other. */
    public QFilter and(QFilter other) {
        ands.add(other);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Whether the object meets this condition: some value at the property path satisfies it. */
    public boolean test(DynamicObject obj) {
        if (!ands.stream().allMatch(other -> other.test(obj))) {
            return false;
        }
        List<Object> found = new ArrayList<>();
        collect(obj, property.split("\\."), 0, found);
        for (Object item : found) {
            if (matches(item)) {
                return true;
            }
        }
        return false;
    }

    public static boolean testAll(DynamicObject obj, QFilter[] filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(obj)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static void collect(Object current, String[] path, int index, List<Object> found) {
        if (current instanceof Collection) {
            for (Object item : (Collection<?>) current) {
                collect(item, path, index, found);
            }
        } else if (index == path.length) {
            found.add(current);
        } else if (current instanceof DynamicObject) {
            DynamicObject obj = (DynamicObject) current;
            if (obj.getDynamicObjectType().getProperty(path[index]) != null) {
                collect(obj.get(path[index]), path, index + 1, found);
            }
        }
    }

    private static String text(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        } else if (value instanceof ILocaleString) {
            value = ((ILocaleString) value).getLocaleValue();
        }
        return value == null ? null : value.toString();
    }

    private boolean matches(Object item) {
        String actual = text(item);
        switch (cp) {
            case "in":
            case "not in":
                Collection<?> options = value instanceof Collection ? (Collection<?>) value
                        : value instanceof Object[] ? Arrays.asList((Object[]) value) : Arrays.asList(value);
                boolean in = options.stream().anyMatch(option -> text(option) != null && text(option).equals(actual));
                return "in".equals(cp) == in;
            case "like":
                String regex = Pattern.quote(text(value)).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
                return actual != null && Pattern.compile(regex, Pattern.DOTALL).matcher(actual).matches();
            case "=":
                return actual != null && actual.equals(text(value));
            case "!=":
            case "<>":
                return actual == null || !actual.equals(text(value));
            default:
                if (item == null) {
                    return false;
                }
                int compare = item instanceof Date ? ((Date) item).compareTo((Date) value)
                        : Double.compare(Double.parseDouble(actual), Double.parseDouble(text(value)));
                // Any operator not handled above, such as is null, ends up here and is tested as
                // <=, whereas the platform's QFilter treats it as a condition of its own.
                return ">".equals(cp) ? compare > 0 : "<".equals(cp) ? compare < 0 : ">=".equals(cp) ? compare >= 0 : compare <= 0;
        }
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + (value instanceof Object[] ? Arrays.toString((Object[]) value) : value)
                + ands.stream().map(other -> " and " + other).collect(java.util.stream.Collectors.joining());
    }
}
