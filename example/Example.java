// The start: loads the input file (the first argument), then performs each further argument as a
// step on the forms of the platform stand-in, printing after each what the forms recorded and the
// current form's data. Steps: open:FORM[:ID][?param=value&...], set:FIELD[#ROW]=VALUE, row:ENTRY,
// click:KEY, op:KEY, f7:FIELD[#ROW], pick:FIELD[#ROW]=ID[,ID], event:KEY=EVENTNAME, close,
// call:METHOD[:ARG...] (a UserOperationUtils method; a JSON argument may stand in any place), show:ENTITY,
// show:cache, show:userchanges, import:FILE.json ({"entity": ..., "rows": [...]}). ROW counts
// from 0; open:...?appId=ID sets the app.

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.host.FormView;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.sec.user.utils.UserOperationUtils;

/**
 * The class is a command-line driver: main reads the steps, run carries out one step, and open,
 * call and convert build the platform arguments from text.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        // With no arguments the default input file is loaded. The subList start of min(1, length)
        // gives an empty step list both for zero arguments and for a single file argument.
        Host.load(args.length == 0 ? "example/data.json" : args[0]);
        for (String step : Arrays.asList(args).subList(Math.min(1, args.length), args.length)) {
            System.out.println("> " + step);
            // Taking the record count before each step lets the printout show only the lines that
            // this step added.
            int recorded = Host.RECORDS.size();
            FormView before = FormView.current();
            String result = run(step);
            Host.RECORDS.subList(recorded, Host.RECORDS.size()).forEach(line -> System.out.println("  " + line));
            if (result != null) {
                System.out.println("  " + result.replace("\n", "\n  "));
            }
            FormView now = FormView.current();
            // The identity check on the current form catches steps such as close that land on
            // another form. An open step is left out because its result already prints the new
            // form's data.
            if (now != before && now != null && !step.startsWith("open:")) {
                System.out.println("  now on " + now.getFormShowParameter().getFormId() + ", data: " + now.getModel().getDataEntity());
            }
        }
    }

    static String run(String step) throws Exception {
        // A step with no colon, such as "close", is all kind, and the min in the next line keeps
        // rest as "" instead of running past the end. "set:position#1=销售员" gives kind "set", field
        // "position", row 1 and value "销售员".
        String kind = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String rest = step.substring(Math.min(step.length(), kind.length() + 1));
        FormView view = FormView.current();
        String field = rest.contains("=") ? rest.substring(0, rest.indexOf('=')) : rest;
        String value = rest.contains("=") ? rest.substring(rest.indexOf('=') + 1) : null;
        // Row is -1 when no '#' is given, and text after '#' must parse as an int.
        int row = field.contains("#") ? Integer.parseInt(field.substring(field.indexOf('#') + 1)) : -1;
        field = field.contains("#") ? field.substring(0, field.indexOf('#')) : field;
        switch (kind) {
            case "open":
                FormView opened = open(rest, view);
                return "data: " + opened.getModel().getDataEntity() + "\nshown: " + opened.getFormShowParameter()
                        + ", changed=" + opened.getModel().isDataChanged();
            case "set":
                String entry = view.getModel().entryOf(field);
                // The current row moves only for a field that belongs to an entry and has a row
                // given; otherwise setValue uses whatever row is current.
                if (entry != null && row >= 0) {
                    view.getModel().setEntryCurrentRowIndex(entry, row);
                }
                view.getModel().setValue(field, value);
                return "data: " + view.getModel().getDataEntity();
            case "row":
                view.getModel().createNewEntryRow(rest);
                return "data: " + view.getModel().getDataEntity();
            case "click":
                view.click(rest);
                return null;
            case "op":
                view.operate(rest);
                return "data: " + view.getModel().getDataEntity();
            case "f7":
                // Without a #ROW the picker opens on row 0.
                view.f7(field, Math.max(row, 0));
                return null;
            case "pick":
                List<Long> ids = new ArrayList<>();
                // Blank pieces are skipped, so "101,,102" picks 101 and 102.
                for (String id : value.split(",")) {
                    if (!id.isBlank()) {
                        ids.add(Long.valueOf(id.trim()));
                    }
                }
                view.pick(field, Math.max(row, 0), ids);
                return "data: " + view.getModel().getDataEntity();
            case "event":
                view.customEvent(field, value);
                return null;
            case "close":
                view.close();
                return null;
            case "call":
                List<String> parts = new ArrayList<>();
                int depth = 0;
                int start = 0;
                // A colon splits arguments only outside brackets and braces, so a JSON argument
                // keeps its own colons: "m:{\"a\":1}:5" gives "m", "{\"a\":1}" and "5".
                for (int i = 0; i < rest.length(); i++) {
                    char c = rest.charAt(i);
                    depth += c == '[' || c == '{' ? 1 : c == ']' || c == '}' ? -1 : 0;
                    if (c == ':' && depth == 0) {
                        parts.add(rest.substring(start, i));
                        start = i + 1;
                    }
                }
                parts.add(rest.substring(start));
                return "result: " + call(parts.toArray(new String[0]));
            case "import":
                kd.bos.entity.plugin.ImportLogger logger = new kd.bos.entity.plugin.ImportLogger();
                kd.bos.form.plugin.impt.ImportContext context = new kd.bos.form.plugin.impt.ImportContext();
                StringBuilder out = new StringBuilder();
                // OrderedField keeps the JSON keys in file order when the rows are parsed. The
                // printout then shows the logger's lines and failures, each row beforeSave lets
                // through, and the context options.
                kd.bos.host.Importer.beforeSave(JSON.parseObject(java.nio.file.Files.readString(java.nio.file.Path.of(rest)),
                        com.alibaba.fastjson.parser.Feature.OrderedField), logger, context).forEach(bill -> out.append("\n").append(bill));
                return "log: " + logger.getLines() + ", failed: " + logger.getFailed() + "\nrows that go on:" + out
                        + "\noptions: " + context.getOptions();
            case "show":
                if ("cache".equals(rest)) {
                    StringBuilder text = new StringBuilder("cache:");
                    long now = System.currentTimeMillis();
                    // Each cache item holds a value and an expiry time in milliseconds, and adding
                    // 999 before dividing rounds the seconds left upward. For example, 1500 ms
                    // left shows as 2 s.
                    Host.cache().forEach((key, item) -> text.append("\n").append(key).append(" = ").append(item[0])
                            .append(" (expires in ").append(((Long) item[1] - now + 999) / 1000).append(" s)"));
                    return text.toString();
                }
                if ("userchanges".equals(rest)) {
                    StringBuilder text = new StringBuilder("user changes:");
                    Host.USER_CHANGES.forEach(change -> text.append("\n").append(change));
                    return text.toString();
                }
                StringBuilder text = new StringBuilder(rest + ":");
                // Any other name is treated as an entity, queried with a null filter, and printed
                // one row per line.
                Host.query(rest, null).forEach(obj -> text.append("\n").append(obj));
                return text.toString();
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
    }

    static FormView open(String rest, FormView parent) {
        // Only the text before '?' is searched for ":ID", so "bos_user:1001?orgId=101" gives form
        // bos_user and pkId 1001.
        String form = rest.contains("?") ? rest.substring(0, rest.indexOf('?')) : rest;
        BaseShowParameter parameter = new BaseShowParameter();
        if (form.contains(":")) {
            parameter.setPkId(Long.valueOf(form.substring(form.indexOf(':') + 1)));
            form = form.substring(0, form.indexOf(':'));
        }
        parameter.setFormId(form);
        if (rest.contains("?")) {
            for (String pair : rest.substring(rest.indexOf('?') + 1).split("&")) {
                // Every pair becomes a custom parameter, appId included. Each pair needs an '=',
                // and an appId pair also sets the app id.
                parameter.setCustomParam(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                if (pair.startsWith("appId=")) {
                    parameter.setAppId(pair.substring(6));
                }
            }
        }
        return FormView.open(parameter, parent);
    }

    /** Calls the UserOperationUtils method of that name and number of arguments, each converted from text
     *  (a void method shows its arguments afterwards). */
    static Object call(String[] parts) throws Exception {
        // The first method that matches the name and argument count is used, and getMethods
        // returns methods in no set order. The method is invoked with a null receiver, so it must
        // be static.
        for (Method method : UserOperationUtils.class.getMethods()) {
            if (method.getName().equals(parts[0]) && method.getParameterCount() == parts.length - 1) {
                Type[] types = method.getGenericParameterTypes();
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    args[i] = convert(parts[i + 1], types[i]);
                }
                Object result = method.invoke(null, args);
                // A void method shows its arguments after the call so that changes it made to them
                // can be seen.
                if (method.getReturnType() == void.class && args.length > 0) {
                    return "void; arguments now " + Arrays.toString(args);
                }
                return result instanceof Object[] ? Arrays.toString((Object[]) result) : result;
            }
        }
        throw new IllegalArgumentException("no UserOperationUtils." + parts[0] + " with " + (parts.length - 1) + " arguments");
    }

    static Object convert(String text, Type type) {
        // The raw class drives the choice of conversion, and a parameterized type also supplies
        // the element type for collections.
        Class<?> raw = type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType() : (Class<?>) type;
        // The form view and page cache come from the current form whatever the text says. They are
        // checked before "null" so that any text in that place still yields them.
        if (IFormView.class == raw) {
            return FormView.current();
        }
        if (IPageCache.class == raw) {
            return FormView.current() == null ? null : FormView.current().getPageCache();
        }
        if ("null".equals(text)) {
            return null;
        }
        if (DynamicObject.class == raw) {
            // When the current form is editing the bos_user whose key equals the text, that live
            // entity is used so the call sees its unsaved edits; otherwise the user is queried by
            // id, and null is returned if none is found.
            DynamicObject edited = FormView.current() == null ? null : FormView.current().getModel().getDataEntity();
            if (edited != null && "bos_user".equals(edited.getDynamicObjectType().getName()) && text.equals(String.valueOf(edited.getPkValue()))) {
                return edited;
            }
            List<DynamicObject> users = Host.query("bos_user", new QFilter("id", "=", text).toArray());
            return users.isEmpty() ? null : users.get(0);
        }
        if (kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType.class == raw) {
            return EntityMetadataCache.getDataEntityType(text);
        }
        if (ListShowParameter.class == raw) {
            ListShowParameter parameter = new ListShowParameter();
            // The text is read as the lookUp flag, so "true" gives a lookup list parameter.
            parameter.setLookUp(Boolean.parseBoolean(text));
            return parameter;
        }
        // Text that starts like JSON is parsed into the full generic type before the comma-list
        // rule below gets a chance to apply.
        if (text.startsWith("[") || text.startsWith("{")) {
            return JSON.parseObject(text, type);
        }
        if (Collection.class.isAssignableFrom(raw) || raw.isArray()) {
            Type element = raw.isArray() ? raw.getComponentType() : ((ParameterizedType) type).getActualTypeArguments()[0];
            List<Object> items = new ArrayList<>();
            // Empty text gives an empty collection, and each comma piece is converted with the
            // element type. For example, "1,2" for a Set<Long> becomes a LinkedHashSet of 1 and 2
            // that keeps that order.
            for (String item : text.isEmpty() ? new String[0] : text.split(",")) {
                items.add(convert(item, element));
            }
            if (raw.isArray()) {
                // Array.set unwraps boxed values, so primitive arrays such as long[] are filled as
                // well.
                Object array = java.lang.reflect.Array.newInstance(raw.getComponentType(), items.size());
                for (int i = 0; i < items.size(); i++) {
                    java.lang.reflect.Array.set(array, i, items.get(i));
                }
                return array;
            }
            return Set.class.isAssignableFrom(raw) ? new LinkedHashSet<>(items) : items;
        }
        if (Map.class.isAssignableFrom(raw)) {
            return JSON.parseObject(text, type);
        }
        // Any remaining type is cast from the text by fastjson, so "5" for a Long parameter
        // becomes 5L.
        return TypeUtils.cast(text, raw, null);
    }
}
