/*
 * Printer that writes each line as level/tag: message. For example, an INFO line with tag
 * "app-net" prints "INFO/app-net: ok".
 */
package com.cyvotor.framework.utils.log;

public class ConsolePrinter {
    /**
     * Writes every line to standard output.
     */
    public static class DefaultPrinter implements Logger.Printer {
        @Override
        public void print(Logger.Level level, String tag, String message) {
            System.out.println(level + "/" + tag + ": " + message);
        }
    }
}
