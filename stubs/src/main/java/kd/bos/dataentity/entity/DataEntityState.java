// Stand-in for the platform's DataEntityState: whether an object came from the store and which
// properties were changed.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityState {
    private final DynamicObject owner;
    private final TreeSet<Integer> changed = new TreeSet<>();
    private boolean fromDatabase;

    DataEntityState(DynamicObject owner) {
        this.owner = owner;
    }

    public boolean getFromDatabase() {
        return fromDatabase;
    }

    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
        changed.clear();
    }

    public void setBizChanged(int ordinal, boolean isChanged) {
        if (isChanged) {
            changed.add(ordinal);
        } else {
            changed.remove(ordinal);
        }
    }

    public Iterable<IDataEntityProperty> getBizChangedProperties() {
        List<IDataEntityProperty> props = new ArrayList<>();
        for (int ordinal : changed) {
            props.add(owner.getDynamicObjectType().getPropertyList().get(ordinal));
        }
        return props;
    }
}
