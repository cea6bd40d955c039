// Stand-in for the platform's TimeServiceHelper: the clock and the system time zone (input
// parameter "timeZone", Asia/Shanghai by default).
package kd.bos.servicehelper;

import java.util.Date;

import kd.bos.host.Host;
import kd.bos.service.InteTimeZone;

public class TimeServiceHelper {
    public static Date now() {
        return new Date();
    }

    public static InteTimeZone getSysTimeZone() {
        String zone = Host.section("parameters").getString("timeZone");
        return new InteTimeZone(zone == null ? "Asia/Shanghai" : zone);
    }
}
