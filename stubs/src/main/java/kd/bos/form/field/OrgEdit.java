// Stand-in for the platform's OrgEdit: the edit control of an organisation field.
package kd.bos.form.field;

import kd.bos.form.field.events.AfterF7SelectListener;

public class OrgEdit extends BasedataEdit {
    private boolean isOrgBaseAdmin;

    public OrgEdit(String fieldKey) {
        super(fieldKey);
    }

    public void addAfterF7SelectListener(AfterF7SelectListener listener) {
        afterF7SelectListeners.add(listener);
    }

    public void setIsOrgBaseAdmin(boolean isOrgBaseAdmin) {
        this.isOrgBaseAdmin = isOrgBaseAdmin;
    }

    @Override
    public String toString() {
        return "OrgEdit{" + getFieldKey() + ", isOrgBaseAdmin=" + isOrgBaseAdmin + "}";
    }
}
