// Stand-in for the platform's CustomEventArgs: an event a control raises with its own name.
package kd.bos.form.events;

import java.util.EventObject;

public class CustomEventArgs extends EventObject {
    private final String key;
    private final String eventName;

    public CustomEventArgs(Object source, String key, String eventName) {
        super(source);
        this.key = key;
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }

    public String getKey() {
        return key;
    }
}
