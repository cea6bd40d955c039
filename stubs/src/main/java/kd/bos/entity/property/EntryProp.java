// Stand-in for the platform's EntryProp: an entry (rows with their own fields) or, of kind
// mulbasedata, a multi-select base data field whose rows hold fbasedataid.
package kd.bos.entity.property;

import java.util.Arrays;
import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntryProp extends DynamicProperty {
    private final DynamicObjectType itemType;

    public EntryProp(String name, String kind, DynamicObjectType itemType, String displayName) {
        super(name, kind, null, displayName);
        this.itemType = itemType;
    }

    public IDataEntityType getItemType() {
        return itemType;
    }

    @Override
    public Object newDefault() {
        return new DynamicObjectCollection(itemType);
    }

    /** A collection of rows stays; for mulbasedata, ids (array, list or comma text) become rows. */
    @Override
    public Object convert(Object value) {
        if (value instanceof DynamicObjectCollection) {
            return value;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(itemType);
        if (value == null || !"mulbasedata".equals(getKind())) {
            return rows;
        }
        Collection<?> ids = value instanceof Collection ? (Collection<?>) value
                : value instanceof Object[] ? Arrays.asList((Object[]) value) : Arrays.asList(value.toString().split(","));
        for (Object id : ids) {
            if (id != null && !id.toString().trim().isEmpty()) {
                DynamicObject row = rows.addNew();
                row.set("fbasedataid", id instanceof DynamicObject ? id : id.toString().trim());
            }
        }
        return rows;
    }
}
