// Stand-in for the platform's DynamicObject: a data entity over a DynamicObjectType. Properties are
// found ignoring case; set converts the value to the property's kind and marks it changed.
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.Objects;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Object[] values;
    private final DataEntityState state = new DataEntityState(this);

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        this.values = new Object[type.getPropertyList().size()];
        for (DynamicProperty property : type.getPropertyList()) {
            values[property.getOrdinal()] = property.newDefault();
        }
    }

    private DynamicProperty property(String name) {
        DynamicProperty property = type.getProperty(name);
        if (property == null) {
            throw new IllegalArgumentException(type.getName() + " has no property " + name);
        }
        return property;
    }

    public Object get(String name) {
        return values[property(name).getOrdinal()];
    }

    public void set(String name, Object value) {
        DynamicProperty property = property(name);
        Object converted = property.convert(value);
        if (!Objects.equals(values[property.getOrdinal()], converted)) {
            state.setBizChanged(property.getOrdinal(), true);
        }
        values[property.getOrdinal()] = converted;
    }

    public String getString(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        return value == null ? null : value instanceof ILocaleString ? ((ILocaleString) value).getLocaleValue() : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null || value.toString().isEmpty() ? 0L : value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return value instanceof Boolean ? (Boolean) value : value != null && Boolean.parseBoolean(value.toString());
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public ILocaleString getLocaleString(String name) {
        return (ILocaleString) get(name);
    }

    public Object getPkValue() {
        return get("id");
    }

    public IDataEntityType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("{");
        for (DynamicProperty property : type.getPropertyList()) {
            Object value = values[property.getOrdinal()];
            if (value == null || "".equals(value) || Boolean.FALSE.equals(value) || value instanceof java.util.Collection && ((java.util.Collection<?>) value).isEmpty()) {
                continue;
            }
            if (value instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) value;
                DynamicProperty number = ref.type.getProperty("number");
                value = number == null || ref.get("number") == null || "".equals(ref.get("number")) ? ref.getPkValue() : ref.getPkValue() + "(" + ref.get("number") + ")";
            } else if (value instanceof Date) {
                value = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value);
            }
            text.append(text.length() > 1 ? ", " : "").append(property.getName()).append('=').append(value);
        }
        return text.append('}').toString();
    }
}
