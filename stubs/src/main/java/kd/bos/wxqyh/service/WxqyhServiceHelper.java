// Stand-in for the platform's WxqyhServiceHelper: the WeCom directory, held in memory (input
// section "wxqyh", see Directory; a token only for its appkey and appsecret as corpid and
// corpsecret). A request it does not answer, or for a department the app may not see, gives null.
package kd.bos.wxqyh.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.host.Directory;

public class WxqyhServiceHelper {
    public static String getAccess_token(String corpid, String corpsecret) {
        return new Directory("wxqyh").token(corpid, corpsecret);
    }

    /** Every department the app may see. */
    public static List<String> getDeptList(String accessToken) {
        Directory dir = new Directory("wxqyh");
        return dir.answers(accessToken, "department list") ? dir.visible() : null;
    }

    /** The users of a department, with fetchChild "1" also those of all departments below it. */
    public static List<Map<String, String>> getDeptUserList(String accessToken, long deptId, String fetchChild) {
        Directory dir = new Directory("wxqyh");
        String dept = String.valueOf(deptId);
        if (!dir.answers(accessToken, "users of department " + dept + ("1".equals(fetchChild) ? " and below" : ""))
                || !dir.visible().contains(dept)) {
            return null;
        }
        List<String> depts = new ArrayList<>(List.of(dept));
        if ("1".equals(fetchChild)) {
            depts.addAll(dir.below(dept));
        }
        return dir.users(depts);
    }
}
