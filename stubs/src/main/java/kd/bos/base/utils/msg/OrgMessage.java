// Stand-in for the platform's OrgMessage: the message text is the message code.
package kd.bos.base.utils.msg;

public class OrgMessage {
    public static String getMessage(String code) {
        return code;
    }
}
