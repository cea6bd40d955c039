// Stand-in for the platform's AppMetadataCache: the apps and menus of the input's "apps"
// (each with id, number, name, homeNum and menus with id, formId, name, paramType, params).
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Host;

public class AppMetadataCache {
    /** Every app, keyed by its number. */
    public static Map<String, AppInfo> getAllAppInfo() {
        Map<String, AppInfo> apps = new LinkedHashMap<>();
        for (Object app : Host.list("apps")) {
            apps.put(((JSONObject) app).getString("number"), new AppInfo((JSONObject) app));
        }
        return apps;
    }

    private static JSONObject app(String appId) {
        for (Object app : Host.list("apps")) {
            JSONObject json = (JSONObject) app;
            if (appId.equals(json.getString("id")) || appId.equals(json.getString("number"))) {
                return json;
            }
        }
        return null;
    }

    /** The app with that id (or number), or null. */
    public static AppInfo getAppInfo(String appId) {
        JSONObject app = app(appId);
        return app == null ? null : new AppInfo(app);
    }

    public static AppMenuInfo getAppMenuInfo(String appId, String menuId) {
        JSONObject app = app(appId);
        JSONArray menus = app == null ? null : app.getJSONArray("menus");
        for (Object menu : menus == null ? new JSONArray() : menus) {
            if (menuId.equals(((JSONObject) menu).getString("id"))) {
                return new AppMenuInfo((JSONObject) menu);
            }
        }
        return null;
    }
}
