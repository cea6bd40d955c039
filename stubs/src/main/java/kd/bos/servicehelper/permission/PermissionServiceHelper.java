// Stand-in for the platform's PermissionServiceHelper: a user may view the entities listed for
// him in the input's "permissions": {"view": {"<user id>": [entity, ...]}}.
package kd.bos.servicehelper.permission;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Host;

public class PermissionServiceHelper {
    public static boolean hasViewPermission(long userId, String appId, String entityNum) {
        JSONObject view = Host.section("permissions").getJSONObject("view");
        JSONArray entities = view == null ? null : view.getJSONArray(String.valueOf(userId));
        return entities != null && entities.contains(entityNum);
    }
}
