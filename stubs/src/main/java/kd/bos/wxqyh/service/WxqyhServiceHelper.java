// Stand-in for the platform's WxqyhServiceHelper (to be completed by issue 5).
package kd.bos.wxqyh.service;

import java.util.List;
import java.util.Map;

public class WxqyhServiceHelper {
    public static String getAccess_token(String corpid, String corpsecret) {
        throw new UnsupportedOperationException("WxqyhServiceHelper: issue 5");
    }

    public static List<String> getDeptList(String accessToken) {
        throw new UnsupportedOperationException("WxqyhServiceHelper: issue 5");
    }

    public static List<Map<String, String>> getDeptUserList(String accessToken, long deptId, String fetchChild) {
        throw new UnsupportedOperationException("WxqyhServiceHelper: issue 5");
    }
}
