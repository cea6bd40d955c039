// Stand-in for the platform's ILocaleString: a text per language.
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleString extends Map<String, String> {
    String getDefaultItem();

    String getLocaleValue();

    void setLocaleValue(String value);
}
