// Stand-in for the platform's InteTimeZone: formats dates in a time zone.
package kd.bos.service;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

public class InteTimeZone {
    private final String zoneId;

    public InteTimeZone(String zoneId) {
        this.zoneId = zoneId;
    }

    public String format(Date date, DateFormat fmt) {
        fmt.setTimeZone(TimeZone.getTimeZone(zoneId));
        return fmt.format(date);
    }
}
