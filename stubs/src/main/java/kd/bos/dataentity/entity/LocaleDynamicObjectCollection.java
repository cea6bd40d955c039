// Stand-in for the platform's LocaleDynamicObjectCollection: the per-language rows of a multilang field.
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class LocaleDynamicObjectCollection extends DynamicObjectCollection {
    public LocaleDynamicObjectCollection(DynamicObjectType itemType) {
        super(itemType);
    }
}
