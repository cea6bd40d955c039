// Stand-in for the platform's PermissionServiceHelper (to be completed by issue 6).
package kd.bos.servicehelper.permission;

public class PermissionServiceHelper {
    public static boolean hasViewPermission(long userId, String appId, String entityNum) {
        throw new UnsupportedOperationException("PermissionServiceHelper: issue 6");
    }
}
