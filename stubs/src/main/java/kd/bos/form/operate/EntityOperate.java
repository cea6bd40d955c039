// Stand-in for the platform's EntityOperate: an operation on the form's data entity.
package kd.bos.form.operate;

public class EntityOperate extends FormOperate {
    public EntityOperate(String operateKey) {
        super(operateKey);
    }
}
