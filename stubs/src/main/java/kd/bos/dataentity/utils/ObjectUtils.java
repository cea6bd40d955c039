// Stand-in for the platform's ObjectUtils: null, blank text, empty collections and maps are empty.
package kd.bos.dataentity.utils;

public class ObjectUtils {
    public static boolean isEmpty(Object obj) {
        return org.apache.commons.lang3.ObjectUtils.isEmpty(obj) || obj instanceof String && ((String) obj).trim().isEmpty();
    }
}
