// Stand-in for the platform's log service: keeps the logs of the input ("logs": userId, opTime
// yyyy-MM-dd HH:mm:ss, bizAppId, bizappname, bizObjId, bizobjname, opName, opDescription) and every
// log added, stamped with the current user and time where it has none (Host.LOGS).
package kd.bos.servicehelper.log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.host.Host;
import kd.bos.log.api.AppLogInfo;

public class LogServiceHelper {
    public static void addBatchLog(List<AppLogInfo> logs) {
        logs.forEach(LogServiceHelper::addLog);
    }

    public static void addLog(AppLogInfo log) {
        Map<String, Object> entry = log.toMap();
        if ((Long) entry.get("userId") == 0) {
            entry.put("userId", RequestContext.get().getCurrUserId());
        }
        if (entry.get("opTime") == null) {
            entry.put("opTime", new Date());
        }
        synchronized (Host.class) {
            Host.LOGS.add(entry);
        }
    }

    /** The user's logs of the last monthScope months, newest first, at most limit of them. */
    public static List<Map<String, Object>> getOperationLogByUserId(long userId, int monthScope, int limit) {
        Calendar from = Calendar.getInstance();
        from.add(Calendar.MONTH, -monthScope);
        List<Map<String, Object>> logs = new ArrayList<>();
        synchronized (Host.class) {
            for (Map<String, Object> log : Host.LOGS) {
                if (String.valueOf(userId).equals(String.valueOf(log.get("userId"))) && !((Date) log.get("opTime")).before(from.getTime())) {
                    logs.add(log);
                }
            }
        }
        logs.sort(Comparator.comparing((Map<String, Object> log) -> (Date) log.get("opTime")).reversed());
        return logs.subList(0, Math.min(limit, logs.size()));
    }
}
