// Stand-in for the platform's RequestContext: the current request, from the input's "context".
package kd.bos.context;

import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Host;

public class RequestContext {
    private final JSONObject context = Host.section("context");

    public static RequestContext get() {
        return new RequestContext();
    }

    public long getCurrUserId() {
        return context.getLongValue("userId");
    }

    public long getOrgId() {
        return context.getLongValue("orgId");
    }

    public String getTenantId() {
        return context.getString("tenantId");
    }

    public String getClient() {
        return context.getString("client");
    }

    public String getLoginIP() {
        return context.getString("loginIP");
    }
}
