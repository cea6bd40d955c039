// Stand-in for the platform's DynamicProperty: one field of a type, of a kind given by metadata
// (text, long, int, boolean, date, multilang); it converts values given to it to that kind.
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {
    private final String name;
    private final String kind;
    private final String defaultValue;
    private final LocaleString displayName;
    private int ordinal;

    public DynamicProperty(String name, String kind, String defaultValue, String displayName) {
        this.name = name;
        this.kind = kind;
        this.defaultValue = defaultValue;
        this.displayName = new LocaleString(displayName == null ? name : displayName);
    }

    @Override
    public String getName() {
        return name;
    }

    public String getKind() {
        return kind;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public int getOrdinal() {
        return ordinal;
    }

    void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    /** The value a new object starts with. */
    public Object newDefault() {
        return convert(defaultValue);
    }

    /** Converts a value given as text, number or object to this property's kind. */
    public Object convert(Object value) {
        switch (kind) {
            case "long":
                return blank(value) ? 0L : value instanceof Number ? ((Number) value).longValue() : new BigDecimal(value.toString().trim()).longValue();
            case "int":
                return blank(value) ? 0 : value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
            case "boolean":
                return !blank(value) && (value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(value.toString().trim()));
            case "date":
                return toDate(value);
            case "multilang":
                if (value == null || value instanceof LocaleString) {
                    return value;
                }
                if (value instanceof Map) {
                    LocaleString ls = new LocaleString();
                    ((Map<?, ?>) value).forEach((k, v) -> ls.put(String.valueOf(k), v == null ? null : v.toString()));
                    return ls;
                }
                return new LocaleString(value.toString());
            default:
                return value == null ? "" : value instanceof LocaleString ? ((LocaleString) value).getLocaleValue() : value.toString();
        }
    }

    private static boolean blank(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

    private static Date toDate(Object value) {
        if (blank(value) || value instanceof Date) {
            return (Date) (blank(value) ? null : value);
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        String text = value.toString().trim();
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text, e);
        }
    }
}
