// Part of the platform stand-in: the host's own state. It loads the input file (request context,
// app parameters, rows per entity and whatever the outside-server stand-ins read), keeps the
// in-memory store (one table per entity, keyed by id; every load hands out fresh copies), the
// cache, the logs and the records of what the outside-server stand-ins were asked to do.
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;

public final class Host {
    private static final Map<String, JSONObject> METADATA = new HashMap<>();
    private static final Map<String, Map<Object, DynamicObject>> STORE = new LinkedHashMap<>();
    /** Cache entries: key to {value, expiry in epoch millis}. */
    public static final Map<String, Object[]> CACHE = new LinkedHashMap<>();
    /** What the outside-server stand-ins were asked to do, in order (e.g. chat requests). */
    public static final List<String> RECORDS = new ArrayList<>();
    /** The operation logs (see LogServiceHelper). */
    public static final List<Map<String, Object>> LOGS = new ArrayList<>();
    /** The user changes handed to UserServiceHelper.updateUserChange, in order. */
    public static final List<Map<String, Object>> USER_CHANGES = new ArrayList<>();
    private static JSONObject input = new JSONObject();
    private static long nextId = 100000;

    private Host() {
    }

    public static void load(String file) throws IOException {
        loadJson(Files.readString(Path.of(file), StandardCharsets.UTF_8));
    }

    /** Replaces all state with what the given input text holds. */
    public static synchronized void loadJson(String json) {
        input = JSON.parseObject(json, Feature.OrderedField);
        STORE.clear();
        CACHE.clear();
        RECORDS.clear();
        LOGS.clear();
        for (Object log : list("logs")) {
            Map<String, Object> entry = new HashMap<>((JSONObject) log);
            entry.put("opTime", ((JSONObject) log).getDate("opTime"));
            LOGS.add(entry);
        }
        USER_CHANGES.clear();
        JSONObject data = section("data");
        for (String entity : data.keySet()) {
            DynamicObjectType type = EntityMetadataCache.getDataEntityType(entity);
            for (Object row : data.getJSONArray(entity)) {
                DynamicObject obj = new DynamicObject(type);
                fill(obj, (JSONObject) row);
                save(obj);
            }
        }
    }

    /** A top-level object of the input, empty when absent. */
    public static JSONObject section(String name) {
        JSONObject value = input.getJSONObject(name);
        return value == null ? new JSONObject() : value;
    }

    public static JSONArray list(String name) {
        JSONArray value = input.getJSONArray(name);
        return value == null ? new JSONArray() : value;
    }

    /** The metadata of a form or entity: metadata/&lt;id&gt;.json on the classpath. */
    public static synchronized JSONObject metadata(String id) {
        return METADATA.computeIfAbsent(id, key -> {
            try (InputStream in = Host.class.getClassLoader().getResourceAsStream("metadata/" + key + ".json")) {
                if (in == null) {
                    throw new IllegalArgumentException("no metadata for " + key);
                }
                return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public static boolean hasMetadata(String id) {
        return Host.class.getClassLoader().getResource("metadata/" + id + ".json") != null;
    }

    /** Sets the fields of an object from a JSON row of the input; entries take arrays of rows. */
    public static void fill(DynamicObject obj, JSONObject row) {
        for (Map.Entry<String, Object> field : row.entrySet()) {
            DynamicProperty property = obj.getDynamicObjectType().getProperty(field.getKey());
            if (property == null) {
                throw new IllegalArgumentException(obj.getDynamicObjectType().getName() + " has no field " + field.getKey());
            }
            if ("entry".equals(property.getKind())) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(field.getKey());
                for (Object item : (JSONArray) field.getValue()) {
                    fill(rows.addNew(), (JSONObject) item);
                }
            } else {
                obj.set(field.getKey(), field.getValue());
            }
        }
    }

    /** The stored row of an entity with that id, or an object holding only the id when there is none. */
    public static synchronized DynamicObject reference(String entity, Object id) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entity);
        DynamicObject stored = STORE.getOrDefault(entity, Map.of()).get(type.getProperty("id").convert(id));
        if (stored != null) {
            return copy(stored, false);
        }
        DynamicObject ref = new DynamicObject(type);
        ref.set("id", id);
        return ref;
    }

    /** Fresh copies of the stored rows of an entity that meet every filter, in store order. */
    public static synchronized List<DynamicObject> query(String entity, QFilter[] filters) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject stored : STORE.getOrDefault(entity, Map.of()).values()) {
            DynamicObject row = copy(stored, true);
            if (QFilter.testAll(row, filters)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Stores a copy of the object, giving it (and its entry rows) the next id when it has none. */
    public static synchronized Object save(DynamicObject obj) {
        assignIds(obj);
        String entity = obj.getDynamicObjectType().getName();
        STORE.computeIfAbsent(entity, key -> new LinkedHashMap<>()).put(obj.getPkValue(), copy(obj, false));
        obj.getDataEntityState().setFromDatabase(true);
        return obj.getPkValue();
    }

    private static void assignIds(DynamicObject obj) {
        if (!(obj.getPkValue() instanceof Long)) {
            return;
        }
        if (obj.getLong("id") == 0) {
            obj.set("id", nextId++);
        } else {
            nextId = Math.max(nextId, obj.getLong("id") < 1_000_000_000L ? obj.getLong("id") + 1 : nextId);
        }
        for (DynamicProperty property : obj.getDynamicObjectType().getPropertyList()) {
            if (property instanceof EntryProp) {
                for (DynamicObject row : obj.getDynamicObjectCollection(property.getName())) {
                    assignIds(row);
                }
            }
        }
    }

    /** A deep copy; with resolve, base data fields are read again from the store. */
    public static DynamicObject copy(DynamicObject src, boolean resolve) {
        DynamicObject copy = new DynamicObject(src.getDynamicObjectType());
        for (DynamicProperty property : src.getDynamicObjectType().getPropertyList()) {
            Object value = src.get(property.getName());
            if (value instanceof DynamicObject && resolve) {
                DynamicObject ref = (DynamicObject) value;
                value = reference(ref.getDynamicObjectType().getName(), ref.getPkValue());
            } else if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection(((DynamicObjectCollection) value).getDynamicObjectType());
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add(copy(row, resolve));
                }
                value = rows;
            } else if (value instanceof LocaleString) {
                LocaleString text = new LocaleString();
                text.putAll((LocaleString) value);
                value = text;
            } else if (value instanceof Date) {
                value = new Date(((Date) value).getTime());
            }
            copy.set(property.getName(), value);
        }
        copy.getDataEntityState().setFromDatabase(true);
        return copy;
    }

    /** An instance of a plug-in class named in metadata. */
    public static Object create(Object className) {
        try {
            return Class.forName(className.toString()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }

    /** The live cache entries (expired ones are dropped). */
    public static synchronized Map<String, Object[]> cache() {
        CACHE.values().removeIf(entry -> (Long) entry[1] < System.currentTimeMillis());
        return CACHE;
    }
}
