/*
 * Console printer that forwards only the lines whose level is not below a fixed threshold.
 */
package com.cyvotor.framework.utils.log;

public class LevelPrinter {
    /**
     * Writes to standard output the lines at or above its level.
     */
    public static class Config extends ConsolePrinter.DefaultPrinter {
        private final Logger.Level level;

        public Config(Logger.Level level) {
            this.level = level;
        }

        @Override
        public void print(Logger.Level lineLevel, String tag, String message) {
            // The comparison uses Level's declaration order, DEBUG < INFO < WARN < ERROR. A Config
            // at WARN passes WARN and ERROR lines and drops DEBUG and INFO.
            if (lineLevel.compareTo(level) >= 0) {
                super.print(lineLevel, tag, message);
            }
        }
    }
}
