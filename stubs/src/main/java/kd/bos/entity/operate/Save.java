// Stand-in for the platform's Save: the save operation of a form.
package kd.bos.entity.operate;

import kd.bos.form.operate.EntityOperate;

public class Save extends EntityOperate {
    public Save() {
        super("save");
    }
}
