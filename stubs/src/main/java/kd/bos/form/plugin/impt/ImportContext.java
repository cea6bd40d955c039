// Stand-in for the platform's ImportContext (to be completed by issue 4).
package kd.bos.form.plugin.impt;

public class ImportContext {
    public void addOption(String key, Object value) {
        throw new UnsupportedOperationException("ImportContext: issue 4");
    }
}
