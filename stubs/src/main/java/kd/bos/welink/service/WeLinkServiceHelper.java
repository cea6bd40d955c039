// Stand-in for the platform's WeLinkServiceHelper: the WeLink directory, held in memory (input
// section "welink", see Directory; a token when it configures appkey and appsecret; the root
// department is "0"). A request it does not answer gives an empty map. Its mappings go to the store as bas_immapping rows of imtype IM_TYPE.
package kd.bos.welink.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Directory;
import kd.bos.host.Host;
import kd.bos.login.thirdauth.app.welink.TicketResp;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.util.PhoneI18nValidator;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class WeLinkServiceHelper {
    /** The imtype of WeLink mappings (WeCom's and DingTalk's are in SynUserTypeEnum). */
    private static final long IM_TYPE = 3L;

    /** A token answer; its token is null when the app is not configured. */
    public static TicketResp getAccessToken() {
        return new TicketResp(new Directory("welink").token());
    }

    /** One page of the departments right below one (flag 0) or of all below it (flag 1). */
    public static Map<String, Object> getSubDeptMap(String accessToken, String deptCode, int flag, int pageNo, int pageSize) {
        Directory dir = new Directory("welink");
        Map<String, Object> answer = new HashMap<>();
        if (dir.answers(accessToken, "departments " + (flag == 1 ? "below " : "under ") + deptCode + ", page " + pageNo)) {
            List<String> ids = flag == 1 ? dir.below(deptCode) : dir.children(deptCode);
            List<Map<String, String>> info = new ArrayList<>();
            for (String id : Directory.page(ids, (long) (pageNo - 1) * pageSize, pageSize)) {
                info.add(Map.of("deptCode", id));
            }
            answer.putAll(Map.of("code", "0", "departmentInfo", info, "totalCount", ids.size(), "limit", pageSize));
        }
        return answer;
    }

    /** One page of the users right in a department (userId, mobileNumber). */
    public static Map<String, Object> getDeptUserList(String accessToken, String deptCode, int pageNo, int pageSize) {
        Directory dir = new Directory("welink");
        Map<String, Object> answer = new HashMap<>();
        if (dir.answers(accessToken, "users of department " + deptCode + ", page " + pageNo)) {
            List<Map<String, String>> users = dir.users(List.of(deptCode));
            List<Map<String, String>> data = new ArrayList<>();
            for (Map<String, String> user : Directory.page(users, (long) (pageNo - 1) * pageSize, pageSize)) {
                Map<String, String> item = new HashMap<>();
                item.put("userId", user.get("userid"));
                item.put("mobileNumber", user.get("mobile"));
                data.add(item);
            }
            int pages = (users.size() + pageSize - 1) / pageSize;
            answer.putAll(Map.of("code", "0", "data", data, "pageNo", pageNo, "pages", pages));
        }
        return answer;
    }

    /** A WeLink mobile (+86-13900000002) in the platform's phone form: a Chinese number bare, others +CC-number. */
    public static String getMobile(String mobile) {
        String phone = new PhoneI18nValidator(mobile, true, false).getStore();
        return phone.startsWith("+86-") ? phone.substring(4) : phone;
    }

    /** The platform users with one of these phones: id to phone. */
    public static Map<String, String> getWeLinkInBosUserIds(List<String> phones) {
        Map<String, String> found = new LinkedHashMap<>();
        for (DynamicObject user : Host.query("bos_user", new QFilter("phone", "in", phones).toArray())) {
            found.put(user.getPkValue().toString(), user.getString("phone"));
        }
        return found;
    }

    /** Maps each user to the WeLink user of its phone: a user's existing mapping is updated, else one is added. */
    public static boolean saveImMapping(Map<String, String> phoneOpenIdMap, List<Object> userIds, Map<String, String> userIdPhoneMap) {
        for (Object id : userIds) {
            String openid = phoneOpenIdMap.get(userIdPhoneMap.get(id.toString()));
            if (openid == null) {
                continue;
            }
            List<DynamicObject> rows = Host.query("bas_immapping", new QFilter[]{new QFilter("userid", "=", id), new QFilter("imtype", "=", IM_TYPE)});
            DynamicObject mapping = rows.isEmpty() ? BusinessDataServiceHelper.newDynamicObject("bas_immapping") : rows.get(0);
            mapping.set("userid", id);
            mapping.set("user", id);
            mapping.set("imtype", IM_TYPE);
            mapping.set("openid", openid);
            Host.save(mapping);
        }
        return true;
    }
}
