// Stand-in for the platform's LogServiceHelper (to be completed by issue 4).
package kd.bos.servicehelper.log;

import java.util.List;
import java.util.Map;

import kd.bos.log.api.AppLogInfo;

public class LogServiceHelper {
    public static void addBatchLog(List<AppLogInfo> logs) {
        throw new UnsupportedOperationException("LogServiceHelper: issue 4");
    }

    public static void addLog(AppLogInfo log) {
        throw new UnsupportedOperationException("LogServiceHelper: issue 4");
    }

    public static List<Map<String, Object>> getOperationLogByUserId(long userId, int monthScope, int limit) {
        throw new UnsupportedOperationException("LogServiceHelper: issue 4");
    }
}
