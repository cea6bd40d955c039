// Stand-in for the platform's StringUtils (data entity utilities); an object is blank when its text is.
package kd.bos.dataentity.utils;

public class StringUtils {
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isBlank(Object obj) {
        return obj == null || obj.toString().trim().isEmpty();
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotBlank(Object obj) {
        return !isBlank(obj);
    }

    public static String substringAfter(String s, String sep) {
        return org.apache.commons.lang3.StringUtils.substringAfter(s, sep);
    }
}
