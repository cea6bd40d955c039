// Stand-in for the platform's AfterF7SelectEvent: the rows picked in an F7 list.
package kd.bos.form.field.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class AfterF7SelectEvent extends EventObject {
    private final int currentRowIndex;
    private final ListSelectedRowCollection selectedRows;
    private final List<Object> inputValues;

    public AfterF7SelectEvent(Object source, int currentRowIndex, ListSelectedRowCollection selectedRows, List<Object> inputValues) {
        super(source);
        this.currentRowIndex = currentRowIndex;
        this.selectedRows = selectedRows;
        this.inputValues = inputValues;
    }

    public int getCurrentRowIndex() {
        return currentRowIndex;
    }

    public List<Object> getInputValues() {
        return inputValues;
    }

    public ListSelectedRowCollection getListSelectedRowCollection() {
        return selectedRows;
    }
}
