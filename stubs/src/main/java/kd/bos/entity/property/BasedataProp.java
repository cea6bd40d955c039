// Stand-in for the platform's BasedataProp: a field that refers to a row of another entity.
package kd.bos.entity.property;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.host.Host;

public class BasedataProp extends DynamicProperty {
    private final String target;

    public BasedataProp(String name, String target, String displayName) {
        super(name, "basedata", null, displayName);
        this.target = target;
    }

    public String getTarget() {
        return target;
    }

    public IDataEntityType getComplexType() {
        return EntityMetadataCache.getDataEntityType(target);
    }

    /** An object stays as it is; an id (or a one-element list of ids) becomes the row it names. */
    @Override
    public Object convert(Object value) {
        if (value instanceof Collection && ((Collection<?>) value).size() == 1) {
            value = ((Collection<?>) value).iterator().next();
        }
        if (value == null || value instanceof DynamicObject) {
            return value;
        }
        String id = value.toString().trim();
        return id.isEmpty() || "0".equals(id) ? null : Host.reference(target, id);
    }
}
