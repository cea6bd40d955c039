// Stand-in for the platform's DingDingServiceHelper (to be completed by issue 5).
package kd.bos.dd.service;

import java.util.List;
import java.util.Map;

public class DingDingServiceHelper {
    public static String getAccess_token() {
        throw new UnsupportedOperationException("DingDingServiceHelper: issue 5");
    }

    public static Map<String, List<String>> getAuthScope(String accessToken) {
        throw new UnsupportedOperationException("DingDingServiceHelper: issue 5");
    }

    public static List<Map<String, String>> getAuthScopeUsers(List<String> userIds, String accessToken) {
        throw new UnsupportedOperationException("DingDingServiceHelper: issue 5");
    }

    public static List<String> getDeptList(String accessToken) {
        throw new UnsupportedOperationException("DingDingServiceHelper: issue 5");
    }

    public static List<String> getDeptList(String accessToken, String deptId) {
        throw new UnsupportedOperationException("DingDingServiceHelper: issue 5");
    }

    public static List<Map<String, String>> getDeptUserList(String accessToken, long deptId, long offset, long size, String order) {
        throw new UnsupportedOperationException("DingDingServiceHelper: issue 5");
    }
}
