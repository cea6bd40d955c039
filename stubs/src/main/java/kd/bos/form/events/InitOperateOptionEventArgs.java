// Stand-in for the platform's InitOperateOptionEventArgs.
package kd.bos.form.events;

import java.util.EventObject;

public class InitOperateOptionEventArgs extends EventObject {
    public InitOperateOptionEventArgs(Object source) {
        super(source);
    }
}
