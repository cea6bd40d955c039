// Part of the platform stand-in: an open form. It creates the plug-ins that the form's metadata
// registers, fires their events as the platform does (open, set, click, F7, operations, close) and
// records what the form showed (tips, errors, confirmations, shown forms, returned data, results,
// page cache removals) in Host.RECORDS, where a caller reads them.
package kd.bos.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.InitOperateOptionEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.OrgEdit;
import kd.bos.form.field.UserEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.EntityOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class FormView implements IFormView {
    private static final Map<String, FormView> PAGES = new HashMap<>();
    private static FormView current;
    private static int pageCount;

    private final FormShowParameter parameter;
    private final String pageId = "page" + (++pageCount);
    private final String entityName;
    private final FormView parent;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Object> controls = new HashMap<>();
    private final Set<String> clickKeys = new HashSet<>();
    private final Map<String, String> pageCache = new LinkedHashMap<>();
    private FormModel model;

    private FormView(FormShowParameter parameter, FormView parent) {
        this.parameter = parameter;
        this.parent = parent;
        JSONObject meta = Host.metadata(parameter.getFormId());
        this.entityName = meta.getString("entity") == null ? parameter.getFormId() : meta.getString("entity");
        JSONArray pluginNames = meta.getJSONArray("plugins");
        for (Object name : pluginNames == null ? new JSONArray() : pluginNames) {
            AbstractFormPlugin plugin = (AbstractFormPlugin) Host.create(name);
            plugin.setView(this);
            plugins.add(plugin);
        }
    }

    /** The form a caller works on now: the last one opened and not closed. */
    public static FormView current() {
        return current;
    }

    /** Opens a form as the platform does: registerListener, new data or the stored row, then binding. */
    public static FormView open(FormShowParameter parameter, FormView parent) {
        if (parent != null) {
            parameter.setParentPageId(parent.pageId);
        }
        FormView view = new FormView(parameter, parent);
        PAGES.put(view.pageId, view);
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(parameter.getFormId());
        view.addControls(type);
        for (AbstractFormPlugin plugin : view.plugins) {
            plugin.registerListener(new EventObject(view));
        }
        Object pkId = parameter instanceof BaseShowParameter ? ((BaseShowParameter) parameter).getPkId() : null;
        if (pkId == null) {
            view.model = new FormModel(view, new DynamicObject(type));
            view.model.beginInit();
            view.plugins.forEach(plugin -> plugin.afterCreateNewData(new EventObject(view)));
            view.model.endInit();
        } else {
            List<DynamicObject> rows = Host.query(view.entityName, new QFilter("id", "=", pkId).toArray());
            if (rows.isEmpty()) {
                throw new IllegalArgumentException("no " + view.entityName + " with id " + pkId);
            }
            view.model = new FormModel(view, rows.get(0));
        }
        view.plugins.forEach(plugin -> plugin.beforeBindData(new EventObject(view)));
        view.plugins.forEach(plugin -> plugin.afterBindData(new EventObject(view)));
        current = view;
        return view;
    }

    private void addControls(DynamicObjectType type) {
        for (DynamicProperty property : type.getPropertyList()) {
            if (property instanceof BasedataProp) {
                String target = ((BasedataProp) property).getTarget();
                controls.put(property.getName(), "bos_adminorg".equals(target) ? new OrgEdit(property.getName())
                        : "bos_user".equals(target) ? new UserEdit(property.getName()) : new BasedataEdit(property.getName()));
            } else if ("mulbasedata".equals(property.getKind())) {
                controls.put(property.getName(), new MulBasedataEdit(property.getName()));
            } else if ("entry".equals(property.getKind())) {
                addControls((DynamicObjectType) ((EntryProp) property).getItemType());
            }
        }
    }

    void record(String text) {
        Host.RECORDS.add(parameter.getFormId() + ": " + text);
    }

    public FormModel getModel() {
        return model;
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    public void listenClicks(String... keys) {
        clickKeys.addAll(Arrays.asList(keys));
    }

    /** A click on a button or label: beforeClick (which may cancel), then click; only for keys listened to. */
    public void click(String key) {
        if (!clickKeys.contains(key)) {
            record("no listener for " + key);
            return;
        }
        Button button = new Button(key);
        BeforeClickEvent before = new BeforeClickEvent(button);
        plugins.forEach(plugin -> plugin.beforeClick(before));
        if (before.isCancel()) {
            record("click " + key + " cancelled");
            return;
        }
        plugins.forEach(plugin -> plugin.click(new EventObject(button)));
    }

    public void customEvent(String key, String eventName) {
        plugins.forEach(plugin -> plugin.customEvent(new CustomEventArgs(this, key, eventName)));
    }

    /** An operation: initOperateOption, beforeDoOperation, the operation itself, afterDoOperation. */
    public OperationResult operate(String key) {
        FormOperate operate = "save".equals(key) ? new Save() : new EntityOperate(key);
        plugins.forEach(plugin -> plugin.initOperateOption(new InitOperateOptionEventArgs(operate)));
        plugins.forEach(plugin -> plugin.beforeDoOperation(new BeforeDoOperationEventArgs(operate)));
        // The operation runs even when a beforeDoOperation handler has cancelled the event, unlike
        // the platform, where a cancelled beforeDoOperation stops the operation.
        OperationResult result = OperationServiceHelper.executeOperate(key, entityName, new DynamicObject[]{model.getDataEntity()}, operate.getOption());
        record("operation " + key + " option=" + operate.getOption() + " " + result);
        plugins.forEach(plugin -> plugin.afterDoOperation(new AfterDoOperationEventArgs(operate, key, result)));
        return result;
    }

    /** Opens the F7 list of a base data field: the control's before-F7 listeners see the list parameter. */
    public BeforeF7SelectEvent f7(String field, int row) {
        BasedataEdit edit = getControl(field);
        String entry = model.entryOf(field);
        if (entry != null) {
            model.setEntryCurrentRowIndex(entry, row);
        }
        ListShowParameter list = new ListShowParameter();
        DynamicObjectType owner = entry == null ? model.getDataEntity().getDynamicObjectType()
                : (DynamicObjectType) ((EntryProp) model.getDataEntity().getDynamicObjectType().getProperty(entry)).getItemType();
        DynamicProperty property = owner.getProperty(field);
        DynamicProperty base = "mulbasedata".equals(property.getKind())
                ? ((DynamicObjectType) ((EntryProp) property).getItemType()).getProperty("fbasedataid") : property;
        list.setFormId(base instanceof BasedataProp ? ((BasedataProp) base).getTarget() : "bos_listf7");
        list.setLookUp(true);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(edit, property, row, model.getValue(field), list);
        for (BeforeF7SelectListener listener : edit.getBeforeF7SelectListeners()) {
            listener.beforeF7Select(event);
        }
        record("F7 " + field + (event.isCancel() ? " cancelled" : " " + list));
        return event;
    }

    /** Picks rows in a field's F7 list: sets the value, then fires the control's after-F7 listeners. */
    public void pick(String field, int row, List<Long> ids) {
        BasedataEdit edit = getControl(field);
        String entry = model.entryOf(field);
        if (entry != null) {
            model.setEntryCurrentRowIndex(entry, row);
        }
        if (edit instanceof MulBasedataEdit) {
            model.setValue(field, ids.toArray(), row);
        } else {
            model.setValue(field, ids.isEmpty() ? null : ids.get(0), row);
        }
        ListSelectedRowCollection selected = new ListSelectedRowCollection();
        ids.forEach(id -> selected.add(new ListSelectedRow(id)));
        for (AfterF7SelectListener listener : edit.getAfterF7SelectListeners()) {
            listener.afterF7Select(new AfterF7SelectEvent(edit, row, selected, new ArrayList<>()));
        }
    }

    @Override
    public void close() {
        // Closing only fires beforeClosed, records the close and drops the page; unlike the
        // platform, no close callback reaches the parent, so data passed to returnDataToParent
        // goes nowhere.
        plugins.forEach(plugin -> plugin.beforeClosed(new BeforeClosedEvent(this)));
        record("closed");
        PAGES.remove(pageId);
        if (current == this) {
            current = parent;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return pageCache.get(key);
            }

            @Override
            public void put(String key, String value) {
                pageCache.put(key, value);
            }

            @Override
            public void remove(String key) {
                pageCache.remove(key);
                record("page cache " + key + " removed");
            }
        };
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return pageId == null ? null : PAGES.get(pageId);
    }

    @Override
    public void hideLoading() {
        record("loading hidden");
    }

    @Override
    public void showLoading(Object text) {
        // The text is ignored in this stub, while the platform shows it as the loading tip.
        record("loading shown");
    }

    @Override
    public void returnDataToParent(Object data) {
        record("returned to parent: " + data);
    }

    @Override
    public void showConfirm(String msg, MessageBoxOptions options) {
        // The confirmation is only recorded and nobody answers it, so a plug-in's confirm callback
        // never runs, unlike the platform, which shows the dialog and calls back with the user's
        // choice.
        record("confirm(" + options + "): " + msg);
    }

    @Override
    public void showErrorNotification(String msg) {
        record("error: " + msg);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        record("show form " + parameter);
        if (Host.hasMetadata(parameter.getFormId())) {
            open(parameter, this);
        }
    }

    @Override
    public void showTipNotification(String msg) {
        record("tip: " + msg);
    }

    @Override
    public void updateView() {
        record("view updated");
    }

    @Override
    public void updateView(String key) {
        record("view updated: " + key);
    }
}
