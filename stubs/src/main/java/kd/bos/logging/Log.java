// Stand-in for the platform's Log.
package kd.bos.logging;

public interface Log {
    void debug(String msg);

    void error(String msg);

    void error(String msg, Object... args);

    void info(String msg);
}
