// Stand-in for the platform's OpenPageUtils (to be completed by issue 3).
package kd.bos.portal.util;

import java.util.Map;

import kd.bos.form.IFormView;

public class OpenPageUtils {
    public static void openApp(String appNumber, String menuId, Map<String, Object> params, IFormView view) {
        throw new UnsupportedOperationException("OpenPageUtils: issue 3");
    }
}
