// Stand-in for the platform's UserEdit: the edit control of a user field.
package kd.bos.form.field;

public class UserEdit extends BasedataEdit {
    public UserEdit(String fieldKey) {
        super(fieldKey);
    }
}
