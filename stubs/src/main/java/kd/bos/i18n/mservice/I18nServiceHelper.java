// Stand-in for the platform's I18nServiceHelper: checks an identity-card number against its id type.
// Id type "01" is the resident identity card: 18 digits (the last may be X) with a valid birth date
// and check digit, checked with hutool; other id types accept any number.
package kd.bos.i18n.mservice;

import java.util.HashMap;
import java.util.Map;

import cn.hutool.core.util.IdcardUtil;

public class I18nServiceHelper {
    public static Map<String, Object> validIdentityCardNo(String country, String idType, String idCardNo) {
        Map<String, Object> result = new HashMap<>();
        boolean valid = !"01".equals(idType) || IdcardUtil.isValidCard18(idCardNo);
        result.put("isSuccess", valid);
        result.put("msg", valid ? "" : "居民身份证号码应为18位，且出生日期和校验位正确。");
        return result;
    }
}
