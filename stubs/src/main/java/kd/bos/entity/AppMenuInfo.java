// Stand-in for the platform's AppMenuInfo: a menu of an app of the input's "apps".
package kd.bos.entity;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;

public class AppMenuInfo {
    private final JSONObject menu;

    public AppMenuInfo(JSONObject menu) {
        this.menu = menu;
    }

    public String getFormId() {
        return menu.getString("formId");
    }

    public LocaleString getName() {
        return new LocaleString(menu.getString("name"));
    }

    public Object getParamType() {
        return menu.get("paramType");
    }

    public Object getParams() {
        return menu.get("params");
    }
}
