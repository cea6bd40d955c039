// Stand-in for the platform's YzjContextMenuClickPlugin: hands a request to the Yzj IM; the Yzj
// chat stand-in records it in Host.RECORDS.
package kd.bos.form.plugin;

import java.util.Map;
import java.util.TreeMap;

import kd.bos.host.Host;

public class YzjContextMenuClickPlugin extends AbstractFormPlugin {
    public void yzjInterface(String method, Map<String, Object> data) {
        Host.RECORDS.add("yzj " + method + ": " + new TreeMap<>(data));
    }
}
