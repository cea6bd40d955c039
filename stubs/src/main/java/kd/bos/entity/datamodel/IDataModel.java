// Stand-in for the platform's IDataModel: the data of an open form.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {
    int[] batchCreateNewEntryRow(String entryKey, int rowCount);

    void beginInit();

    int createNewEntryRow(String entryKey);

    void deleteEntryData(String entryKey);

    void endInit();

    DynamicObject getDataEntity();

    int getEntryCurrentRowIndex(String entryKey);

    DynamicObjectCollection getEntryEntity(String entryKey);

    int getEntryRowCount(String entryKey);

    DynamicObject getEntryRowEntity(String entryKey, int rowIndex);

    Object getValue(String prop);

    void setDataChanged(boolean changed);

    void setValue(String prop, Object value);

    void setValue(String prop, Object value, int rowIndex);
}
