// Stand-in for the platform's ImportLogger (to be completed by issue 4).
package kd.bos.entity.plugin;

public class ImportLogger {
    public void fail() {
        throw new UnsupportedOperationException("ImportLogger: issue 4");
    }

    public void log(int rowIndex, String msg) {
        throw new UnsupportedOperationException("ImportLogger: issue 4");
    }
}
