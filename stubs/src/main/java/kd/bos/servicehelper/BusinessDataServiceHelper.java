// Stand-in for the platform's BusinessDataServiceHelper: loads rows from the host's in-memory store.
// Every load returns fresh copies (all fields, whatever the selected ones).
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.host.Host;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static DynamicObject[] load(Object[] pkArray, DynamicObjectType type) {
        return Host.query(type.getName(), new QFilter("id", "in", Arrays.asList(pkArray)).toArray()).toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return Host.query(entityName, filters).toArray(new DynamicObject[0]);
    }

    /**
     * No cache is kept here, unlike the platform's helper, which serves these loads from its
     * cache. This load and the other cache loads query the host's store on each call, so a saved
     * row shows in the next load.
     */
    public static Map<Object, DynamicObject> loadFromCache(DynamicObjectType type, QFilter[] filters) {
        return byId(Host.query(type.getName(), filters));
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
        return byId(Host.query(entityName, filters));
    }

    public static DynamicObject loadSingleFromCache(Object pk, DynamicObjectType type) {
        List<DynamicObject> rows = Host.query(type.getName(), new QFilter("id", "=", pk).toArray());
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DynamicObject loadSingleFromCache(String entityName, String selectProperties, QFilter[] filters) {
        List<DynamicObject> rows = Host.query(entityName, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    private static Map<Object, DynamicObject> byId(List<DynamicObject> rows) {
        Map<Object, DynamicObject> map = new LinkedHashMap<>();
        for (DynamicObject row : rows) {
            map.put(row.getPkValue(), row);
        }
        return map;
    }
}
