// Stand-in for the platform's YzjContextMenuClickPlugin (to be completed by issue 6).
package kd.bos.form.plugin;

import java.util.Map;

public class YzjContextMenuClickPlugin extends AbstractFormPlugin {
    public void yzjInterface(String method, Map<String, Object> data) {
        throw new UnsupportedOperationException("YzjContextMenuClickPlugin: issue 6");
    }
}
