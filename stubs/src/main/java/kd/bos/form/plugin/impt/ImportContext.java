// Stand-in for the platform's ImportContext: the options an import runs with.
package kd.bos.form.plugin.impt;

import java.util.LinkedHashMap;
import java.util.Map;

public class ImportContext {
    private final Map<String, Object> options = new LinkedHashMap<>();

    public void addOption(String key, Object value) {
        options.put(key, value);
    }

    public Map<String, Object> getOptions() {
        return options;
    }
}
