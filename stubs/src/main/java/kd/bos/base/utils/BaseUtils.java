// Stand-in for the platform's BaseUtils: the enabled languages (input parameter "languages", code
// to name), zh_CN alone by default.
package kd.bos.base.utils;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Host;

public class BaseUtils {
    public static Map<String, String> getEnableLangMap() {
        JSONObject languages = Host.section("parameters").getJSONObject("languages");
        Map<String, String> map = new LinkedHashMap<>();
        if (languages == null) {
            map.put("zh_CN", "简体中文");
        } else {
            languages.forEach((code, name) -> map.put(code, String.valueOf(name)));
        }
        return map;
    }
}
