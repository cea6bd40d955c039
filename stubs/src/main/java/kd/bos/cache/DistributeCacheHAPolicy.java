// Stand-in for the platform's DistributeCacheHAPolicy: how a cache region is kept available
// (the in-memory cache has nothing to keep available).
package kd.bos.cache;

public class DistributeCacheHAPolicy {
    public DistributeCacheHAPolicy(boolean a, boolean b) {
    }
}
