// Stand-in for the platform's AppLogInfo (to be completed by issue 4).
package kd.bos.log.api;

public class AppLogInfo {
}
