// Stand-in for the platform's ImportLogger: keeps an import's log lines and its failures.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

public class ImportLogger {
    private final List<String> lines = new ArrayList<>();
    private int failed;

    public void fail() {
        failed++;
    }

    public void log(int rowIndex, String msg) {
        lines.add("row " + rowIndex + ": " + msg);
    }

    public List<String> getLines() {
        return lines;
    }

    public int getFailed() {
        return failed;
    }
}
