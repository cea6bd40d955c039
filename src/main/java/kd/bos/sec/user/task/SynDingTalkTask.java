/*
 * Builds a cache key prefix from the current request's tenant id and user id; the prefix ends in
 * an underscore.
 */
package kd.bos.sec.user.task;

import kd.bos.context.RequestContext;

/**
 * 第三方通讯录同步任务：同步进度缓存键的前缀（按租户和当前用户区分）。
 */
public class SynDingTalkTask {

    public static String getCacheKeyPrefix() {
        RequestContext ctx = RequestContext.get();
        return "bos_user_syn_" + ctx.getTenantId() + "_" + ctx.getCurrUserId() + "_";
    }
}
