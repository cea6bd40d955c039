// Part of the platform stand-in: the data model of an open form, over one DynamicObject. Setting a
// changed value fires propertyChanged; adding entry rows fires afterAddRow; each entry has a current row.
package kd.bos.host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.plugin.AbstractFormPlugin;

public class FormModel implements IDataModel {
    private final FormView view;
    private final DynamicObject data;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private boolean init;
    private boolean dataChanged;

    FormModel(FormView view, DynamicObject data) {
        this.view = view;
        this.data = data;
    }

    /** The entry that holds a field, or null for a field of the form itself. */
    public String entryOf(String prop) {
        if (data.getDynamicObjectType().getProperty(prop) != null) {
            return null;
        }
        for (DynamicProperty property : data.getDynamicObjectType().getPropertyList()) {
            if ("entry".equals(property.getKind()) && ((EntryProp) property).getItemType().getProperties().containsKey(prop)) {
                return property.getName();
            }
        }
        throw new IllegalArgumentException(view.getFormShowParameter().getFormId() + " has no field " + prop);
    }

    public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
        currentRows.put(entryKey, rowIndex);
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int rowCount) {
        int[] rows = new int[rowCount];
        RowDataEntity[] added = new RowDataEntity[rowCount];
        for (int i = 0; i < rowCount; i++) {
            getEntryEntity(entryKey).addNew();
            rows[i] = getEntryRowCount(entryKey) - 1;
            added[i] = new RowDataEntity(rows[i]);
        }
        if (rowCount > 0) {
            currentRows.put(entryKey, rows[rowCount - 1]);
            changed();
            AfterAddRowEventArgs args = new AfterAddRowEventArgs((EntryProp) data.getDynamicObjectType().getProperty(entryKey), added);
            for (AbstractFormPlugin plugin : view.getPlugins()) {
                plugin.afterAddRow(args);
            }
        }
        return rows;
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        return batchCreateNewEntryRow(entryKey, 1)[0];
    }

    /** Changes made between beginInit and endInit do not mark the model changed. */
    @Override
    public void beginInit() {
        init = true;
    }

    @Override
    public void endInit() {
        init = false;
    }

    private void changed() {
        dataChanged |= !init;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        currentRows.put(entryKey, -1);
        changed();
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return Math.min(currentRows.getOrDefault(entryKey, 0), getEntryRowCount(entryKey) - 1);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return data.getDynamicObjectCollection(entryKey);
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int rowIndex) {
        return getEntryEntity(entryKey).get(rowIndex);
    }

    @Override
    public Object getValue(String prop) {
        String entry = entryOf(prop);
        return entry == null ? data.get(prop) : getEntryRowEntity(entry, getEntryCurrentRowIndex(entry)).get(prop);
    }

    @Override
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
    }

    @Override
    public void setValue(String prop, Object value) {
        String entry = entryOf(prop);
        setValue(prop, value, entry == null ? -1 : getEntryCurrentRowIndex(entry));
    }

    @Override
    public void setValue(String prop, Object value, int rowIndex) {
        String entry = entryOf(prop);
        DynamicObject target = entry == null ? data : getEntryRowEntity(entry, rowIndex);
        Object oldValue = target.get(prop);
        target.set(prop, value);
        Object newValue = target.get(prop);
        if (Objects.equals(key(oldValue), key(newValue))) {
            return;
        }
        // Plug-ins get propertyChanged here even between beginInit and endInit, because init only
        // keeps the model from being marked changed; in the platform, values set during init fire
        // no change event.
        changed();
        PropertyChangedArgs args = new PropertyChangedArgs(target.getDynamicObjectType().getProperty(prop),
                new ChangeData[]{new ChangeData(rowIndex, oldValue, newValue)});
        for (AbstractFormPlugin plugin : view.getPlugins()) {
            plugin.propertyChanged(args);
        }
    }

    /** What a value is compared by: base data by id, rows of base data by their ids, texts by the current language. */
    private static Object key(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        if (value instanceof Collection) {
            List<Object> keys = new ArrayList<>();
            for (Object row : (Collection<?>) value) {
                DynamicObject obj = (DynamicObject) row;
                keys.add(obj.getDynamicObjectType().getProperty("fbasedataid") != null ? key(obj.get("fbasedataid")) : obj);
            }
            return keys;
        }
        return value;
    }
}
