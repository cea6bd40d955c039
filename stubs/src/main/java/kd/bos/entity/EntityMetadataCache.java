// Stand-in for the platform's EntityMetadataCache: builds the type of an entity or form from its
// metadata file (metadata/<id>.json on the classpath). A form over an entity gets that entity's type.
package kd.bos.entity;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.host.Host;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    public static synchronized MainEntityType getDataEntityType(String entityNumber) {
        MainEntityType type = TYPES.get(entityNumber);
        if (type == null) {
            JSONObject meta = Host.metadata(entityNumber);
            if (!meta.containsKey("fields")) {
                return getDataEntityType(meta.getString("entity"));
            }
            type = new MainEntityType(entityNumber);
            TYPES.put(entityNumber, type);
            addFields(type, meta.getJSONObject("fields"));
        }
        return type;
    }

    private static void addFields(DynamicObjectType type, JSONObject fields) {
        if (!fields.containsKey("id")) {
            type.addProperty(new DynamicProperty("id", "long", null, null));
        }
        if (!(type instanceof MainEntityType)) {
            type.addProperty(new DynamicProperty("seq", "int", null, null));
        }
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            String name = field.getKey();
            if (field.getValue() instanceof JSONObject) {
                DynamicObjectType rowType = new DynamicObjectType(name);
                addFields(rowType, (JSONObject) field.getValue());
                type.addProperty(new EntryProp(name, "entry", rowType, null));
                continue;
            }
            String spec = field.getValue().toString();
            String display = spec.contains("|") ? spec.substring(spec.indexOf('|') + 1) : null;
            spec = display == null ? spec : spec.substring(0, spec.indexOf('|'));
            String defaultValue = spec.contains("=") ? spec.substring(spec.indexOf('=') + 1) : null;
            String kind = defaultValue == null ? spec : spec.substring(0, spec.indexOf('='));
            if (kind.startsWith("basedata:")) {
                type.addProperty(new BasedataProp(name, kind.substring(9), display));
            } else if (kind.startsWith("mulbasedata:")) {
                DynamicObjectType rowType = new DynamicObjectType(name);
                rowType.addProperty(new DynamicProperty("id", "long", null, null));
                rowType.addProperty(new DynamicProperty("seq", "int", null, null));
                rowType.addProperty(new BasedataProp("fbasedataid", kind.substring(12), null));
                type.addProperty(new EntryProp(name, "mulbasedata", rowType, display));
            } else {
                type.addProperty(new DynamicProperty(name, kind, defaultValue, display));
            }
        }
    }
}
