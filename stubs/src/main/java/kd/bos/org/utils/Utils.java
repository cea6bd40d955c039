// Stand-in for the platform's org Utils: dates and list checks. The end date of a user's validity
// is the input parameter "userEndDate" (yyyy-MM-dd), else 2999-12-31.
package kd.bos.org.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kd.bos.host.Host;

public class Utils {
    public static Date getDate(int addDays) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, addDays);
        return c.getTime();
    }

    public static Date getEndDate() {
        String endDate = Host.section("parameters").getString("userEndDate");
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(endDate == null ? "2999-12-31" : endDate);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isListNotEmpty(List<?> list) {
        return !isListEmpty(list);
    }
}
