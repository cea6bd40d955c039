// Stand-in for the platform's DistributeSessionlessCache: a cache region whose entries expire.
package kd.bos.cache;

import java.util.concurrent.TimeUnit;

public interface DistributeSessionlessCache {
    void put(String key, String value, int timeout, TimeUnit unit);
}
