// Stand-in for the platform's CacheFactory: its cache keeps entries in the host (Host.CACHE)
// with their expiry time.
package kd.bos.cache;

import java.util.concurrent.TimeUnit;

import kd.bos.host.Host;

public abstract class CacheFactory {
    public static CacheFactory getCommonCacheFactory() {
        return new CacheFactory() {
        };
    }

    public DistributeSessionlessCache getDistributeSessionlessCache(String region, DistributeCacheHAPolicy policy) {
        return (key, value, timeout, unit) -> {
            synchronized (Host.class) {
                Host.CACHE.put(key, new Object[]{value, System.currentTimeMillis() + TimeUnit.MILLISECONDS.convert(timeout, unit)});
            }
        };
    }
}
