// Stand-in for the platform's BaseAppParameterServiceHelper: the app parameters of the input
// ("parameters"), or null when the input has none.
package kd.bos.common;

import java.util.Map;

import kd.bos.host.Host;

public class BaseAppParameterServiceHelper {
    public static Map<String, Object> getParameterFromCache() {
        Map<String, Object> parameters = Host.section("parameters");
        return parameters.isEmpty() ? null : parameters;
    }
}
