// Stand-in for the platform's DynamicObjectType: the type of a DynamicObject, built from metadata.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicObjectType implements IDataEntityType {
    private final String name;
    private final List<DynamicProperty> properties = new ArrayList<>();
    private final Map<String, IDataEntityProperty> byName = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addProperty(DynamicProperty property) {
        property.setOrdinal(properties.size());
        properties.add(property);
        byName.put(property.getName(), property);
    }

    public DynamicProperty getProperty(String name) {
        return (DynamicProperty) byName.get(name);
    }

    @Override
    public Map<String, IDataEntityProperty> getProperties() {
        return byName;
    }

    public List<DynamicProperty> getPropertyList() {
        return properties;
    }
}
