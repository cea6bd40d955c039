// Stand-in for the platform's OpenPageUtils: opens a menu of an app in the given view.
package kd.bos.portal.util;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

public class OpenPageUtils {
    /** Shows the menu's form (params "formnumber") of the app, passing the menu's other params on. */
    public static void openApp(String appNumber, String menuId, Map<String, Object> params, IFormView view) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId((String) params.get("formnumber"));
        parameter.setAppId(appNumber);
        for (String key : new String[]{"appname", "appmainnumber", "parametertype", "parameter", "menuname"}) {
            parameter.setCustomParam(key, params.get(key));
        }
        view.showForm(parameter);
    }
}
