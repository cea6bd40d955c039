// Stand-in for the platform's DistributeCacheHAPolicy: how a cache region is kept available.
package kd.bos.cache;

public class DistributeCacheHAPolicy {
    private final boolean a;
    private final boolean b;

    public DistributeCacheHAPolicy(boolean a, boolean b) {
        this.a = a;
        this.b = b;
    }

    @Override
    public String toString() {
        return "DistributeCacheHAPolicy(" + a + ", " + b + ")";
    }
}
