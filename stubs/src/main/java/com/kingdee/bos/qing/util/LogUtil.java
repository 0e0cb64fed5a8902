/* Stand-in for the analysis engine's logging: logs through log4j. */
package com.kingdee.bos.qing.util;

import org.apache.log4j.Logger;

public class LogUtil {
    private static final Logger LOGGER = Logger.getLogger("qing");

    public static void info(String message) {
        LOGGER.info(message);
    }

    public static void warn(String message) {
        LOGGER.warn(message);
    }

    public static void error(String message) {
        LOGGER.error(message);
    }

    public static void error(String message, Throwable e) {
        LOGGER.error(message, e);
    }
}
