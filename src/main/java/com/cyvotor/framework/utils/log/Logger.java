/*
 * All state is static and shared across threads. Nothing prints until setEnabled(true) has been
 * called and at least one printer has been added, since enabled starts false. Each level method
 * builds one line and gives the same text and combined tag to every printer, which then applies
 * its own filtering.
 */
package com.cyvotor.framework.utils.log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Static logger: each call joins its arguments with spaces and hands the line to every printer.
 * A Throwable argument is written as its stack trace when setShowStackTrace is on.
 */
public class Logger {
    /**
     * Declaration order sets severity, and LevelPrinter compares levels by that order.
     */
    public enum Level { DEBUG, INFO, WARN, ERROR }

    public interface Printer {
        void print(Level level, String tag, String message);
    }

    private static boolean enabled;
    private static String tag = "";
    private static boolean showThread;
    private static boolean showStackTrace;
    /**
     * Copy-on-write iteration works on a snapshot, so printers added or cleared during a call do
     * not change that call's loop.
     */
    private static final List<Printer> printers = new CopyOnWriteArrayList<>();

    public static void setEnabled(boolean enable) { enabled = enable; }
    public static void setTag(String globalTag) { tag = globalTag; }
    public static void setShowThread(boolean show) { showThread = show; }
    public static void setShowStackTrace(boolean show) { showStackTrace = show; }
    public static void addPrinter(Printer printer) { printers.add(printer); }
    public static void clearPrinters() { printers.clear(); }

    public static void debug(String subTag, Object... args) { print(Level.DEBUG, subTag, args); }
    public static void info(String subTag, Object... args) { print(Level.INFO, subTag, args); }
    public static void warn(String subTag, Object... args) { print(Level.WARN, subTag, args); }
    public static void error(String subTag, Object... args) { print(Level.ERROR, subTag, args); }

    private static void print(Level level, String subTag, Object... args) {
        if (!enabled || printers.isEmpty()) {
            // Returning here skips all formatting, including stack-trace rendering, when logging
            // is off.
            return;
        }
        StringBuilder line = new StringBuilder();
        if (showThread) {
            // Prefixes the line with the calling thread's name, e.g. "[main] ".
            line.append('[').append(Thread.currentThread().getName()).append("] ");
        }
        for (Object arg : args) {
            if (arg instanceof Throwable) {
                // Without showStackTrace a Throwable appears only as its toString, which is its
                // class name and message.
                line.append(showStackTrace ? android.util.Log.getStackTraceString((Throwable) arg) : arg.toString());
            } else {
                // A null argument is appended as "null".
                line.append(arg);
            }
            line.append(' ');
        }
        // With global tag "calc" and subTag "ui" the tag becomes "calc-ui". An empty global tag
        // leaves subTag alone.
        String fullTag = tag.isEmpty() ? subTag : tag + "-" + subTag;
        for (Printer printer : printers) {
            // trim removes the trailing separator space and any surrounding whitespace from the
            // arguments.
            printer.print(level, fullTag, line.toString().trim());
        }
    }
}
