// Stand-in for the platform's WeLinkServiceHelper (to be completed by issue 5).
package kd.bos.welink.service;

import java.util.List;
import java.util.Map;

import kd.bos.login.thirdauth.app.welink.TicketResp;

public class WeLinkServiceHelper {
    public static TicketResp getAccessToken() {
        throw new UnsupportedOperationException("WeLinkServiceHelper: issue 5");
    }

    public static Map<String, Object> getDeptUserList(String accessToken, String deptCode, int pageNo, int pageSize) {
        throw new UnsupportedOperationException("WeLinkServiceHelper: issue 5");
    }

    public static String getMobile(String mobile) {
        throw new UnsupportedOperationException("WeLinkServiceHelper: issue 5");
    }

    public static Map<String, Object> getSubDeptMap(String accessToken, String deptCode, int flag, int pageNo, int pageSize) {
        throw new UnsupportedOperationException("WeLinkServiceHelper: issue 5");
    }

    public static Map<String, String> getWeLinkInBosUserIds(List<String> phones) {
        throw new UnsupportedOperationException("WeLinkServiceHelper: issue 5");
    }

    public static boolean saveImMapping(Map<String, String> phoneOpenIdMap, List<Object> userIds, Map<String, String> userIdPhoneMap) {
        throw new UnsupportedOperationException("WeLinkServiceHelper: issue 5");
    }
}
