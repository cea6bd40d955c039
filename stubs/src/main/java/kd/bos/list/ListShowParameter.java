// Stand-in for the platform's ListShowParameter: opens a list (an F7 list when it is a look-up).
package kd.bos.list;

import java.util.Arrays;
import java.util.Map;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();
    private boolean lookUp;
    private boolean multiSelect = true;
    private Object[] selectedRows;

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public boolean isLookUp() {
        return lookUp;
    }

    public void setLookUp(boolean lookUp) {
        this.lookUp = lookUp;
    }

    /**
     * Here the flag and the selected rows only feed toString, whereas in the platform they shape
     * the list that is shown.
     */
    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setSelectedRows(Object[] selectedRows) {
        this.selectedRows = selectedRows;
    }

    @Override
    public String toString() {
        return super.toString().replaceFirst("\\}$", ", lookUp=" + lookUp + ", multiSelect=" + multiSelect
                + ", selectedRows=" + Arrays.toString(selectedRows) + ", filters=" + listFilterParameter.getQFilters() + "}");
    }
}
