// Stand-in for the platform's LogFactory: logs through java.util.logging.
package kd.bos.logging;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {
    public static Log getLog(Class<?> cls) {
        Logger logger = Logger.getLogger(cls.getName());
        return new Log() {
            @Override
            public void debug(String msg) {
                logger.fine(msg);
            }

            @Override
            public void error(String msg) {
                logger.severe(msg);
            }

            @Override
            public void error(String msg, Object... args) {
                logger.log(Level.SEVERE, msg + " " + Arrays.toString(args));
            }

            @Override
            public void info(String msg) {
                logger.info(msg);
            }
        };
    }
}
