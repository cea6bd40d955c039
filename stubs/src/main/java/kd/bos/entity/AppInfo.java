// Stand-in for the platform's AppInfo: an app of the input's "apps".
package kd.bos.entity;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;

public class AppInfo {
    private final JSONObject app;

    public AppInfo(JSONObject app) {
        this.app = app;
    }

    public String getId() {
        return app.getString("id");
    }

    public String getNumber() {
        return app.getString("number");
    }

    public LocaleString getName() {
        return app.getString("name") == null ? null : new LocaleString(app.getString("name"));
    }

    public String getHomeNum() {
        return app.getString("homeNum");
    }
}
