// Stand-in for the platform's AbstractOperationServicePlugIn: an operation plug-in; the operation
// runner calls onAddValidators before validating.
package kd.bos.entity.plugin;

public abstract class AbstractOperationServicePlugIn {
    public void onAddValidators(AddValidatorsEventArgs e) {
        // the platform's default adds no validator
    }
}
