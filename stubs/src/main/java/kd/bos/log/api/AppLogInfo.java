// Stand-in for the platform's AppLogInfo: one operation log entry, as the log service keeps it.
package kd.bos.log.api;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AppLogInfo {
    protected long userID;
    protected long orgID;
    protected Date opTime;
    protected String bizAppID;
    protected String bizObjID;
    protected String opKey;
    protected String opName;
    protected String opDescription;
    protected String keyWord;
    protected String clientType;
    protected String clientIP;

    /** The entry as the log service answers it. */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userID);
        map.put("orgId", orgID);
        map.put("opTime", opTime);
        map.put("bizAppId", bizAppID);
        map.put("bizObjId", bizObjID);
        map.put("opKey", opKey);
        map.put("opName", opName);
        map.put("opDescription", opDescription);
        map.put("keyWord", keyWord);
        map.put("clientType", clientType);
        map.put("clientIP", clientIP);
        return map;
    }
}
