// Stand-in for the platform's OrgBillListCommon: the organisations the current user administers,
// from the input's "permissions": {"adminOrgs": {"<user id>": [org id, ...]}}; null for a user not listed.
package kd.bos.org.utils;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.host.Host;

public class OrgBillListCommon {
    public static List<Long> getPermOrgs(String appId, String permItemId, Map<String, Object> customParams, boolean isF7) {
        JSONObject admins = Host.section("permissions").getJSONObject("adminOrgs");
        JSONArray orgs = admins == null ? null : admins.getJSONArray(String.valueOf(RequestContext.get().getCurrUserId()));
        return orgs == null ? null : orgs.toJavaList(Long.class);
    }
}
