// Stand-in for the platform's OrgBillListCommon (to be completed by issue 6).
package kd.bos.org.utils;

import java.util.List;
import java.util.Map;

public class OrgBillListCommon {
    public static List<Long> getPermOrgs(String appId, String permItemId, Map<String, Object> customParams, boolean isF7) {
        throw new UnsupportedOperationException("OrgBillListCommon: issue 6");
    }
}
