// Stand-in for the platform's DingDingServiceHelper: the DingTalk directory, held in memory (input
// section "dingding", see Directory; a token when it configures appkey and appsecret; "scopeUsers":
// the users the app is authorised for). A request it does not answer gives null (the scope: empty).
package kd.bos.dd.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.host.Directory;

public class DingDingServiceHelper {
    public static String getAccess_token() {
        return new Directory("dingding").token();
    }

    /** The app's authorised scope: authed_dept (the scope, by default the root) and authed_user. */
    public static Map<String, List<String>> getAuthScope(String accessToken) {
        Directory dir = new Directory("dingding");
        Map<String, List<String>> scope = new HashMap<>();
        if (dir.answers(accessToken, "auth scope")) {
            scope.put("authed_user", new ArrayList<>(dir.strings("scopeUsers")));
            scope.put("authed_dept", new ArrayList<>(dir.scope()));
        }
        return scope;
    }

    public static List<Map<String, String>> getAuthScopeUsers(List<String> userIds, String accessToken) {
        Directory dir = new Directory("dingding");
        return dir.answers(accessToken, "users " + userIds) ? dir.usersById(userIds) : null;
    }

    /** Every department the app may see. */
    public static List<String> getDeptList(String accessToken) {
        Directory dir = new Directory("dingding");
        return dir.answers(accessToken, "department list") ? dir.visible() : null;
    }

    /** Every department below one. */
    public static List<String> getDeptList(String accessToken, String deptId) {
        Directory dir = new Directory("dingding");
        return dir.answers(accessToken, "departments below " + deptId) ? dir.below(deptId) : null;
    }

    /** One page of the users right in a department: at most size of them from offset. */
    public static List<Map<String, String>> getDeptUserList(String accessToken, long deptId, long offset, long size, String order) {
        Directory dir = new Directory("dingding");
        String request = "users of department " + deptId + " from " + offset + ", " + size + " a page";
        return dir.answers(accessToken, request) ? Directory.page(dir.users(List.of(String.valueOf(deptId))), offset, size) : null;
    }
}
