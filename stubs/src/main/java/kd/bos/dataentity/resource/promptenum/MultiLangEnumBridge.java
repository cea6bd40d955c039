// Stand-in for the platform's MultiLangEnumBridge: a text with its resource id.
package kd.bos.dataentity.resource.promptenum;

public class MultiLangEnumBridge {
    private final String description;

    public MultiLangEnumBridge(String text, String resId, String project) {
        this.description = text;
    }

    public String loadKDString() {
        return description;
    }
}
