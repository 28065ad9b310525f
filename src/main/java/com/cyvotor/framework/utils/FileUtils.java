/*
 * Line-based text file helpers that all go through readLines, plus small file and directory
 * operations. A missing or unreadable file never throws from the read methods: it yields an empty
 * list, so readText returns "" and the single-line lookups return null.
 */
package com.cyvotor.framework.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
    private static List<String> readLines(String path) {
        List<String> lines = new ArrayList<>();
        // readLine drops the line terminators, so CRLF and LF files give the same lines.
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException ignored) {
        }
        return lines;
    }

    public static String readText(String path) {
        // The joined text has no trailing newline, and CRLF endings come back as "\n".
        return String.join("\n", readLines(path));
    }

    public static String readFirstLine(String path) {
        List<String> lines = readLines(path);
        // null is returned both for an empty file and for a file that could not be read.
        return lines.isEmpty() ? null : lines.get(0);
    }

    /**
     * The whole lines that contain key.
     */
    public static List<String> readMatchingLines(String path, String key) {
        List<String> matching = new ArrayList<>();
        for (String line : readLines(path)) {
            if (line.contains(key)) {
                matching.add(line);
            }
        }
        return matching;
    }

    /**
     * The first whole line, separator included, that starts with key; null when there is none.
     */
    public static String readProperty(String path, String key) {
        for (String line : readLines(path)) {
            // Matching is by plain prefix, so key "ver" also matches a line that starts with
            // "version".
            if (line.startsWith(key)) {
                return line;
            }
        }
        return null;
    }

    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    public static void mkdirs(String path) {
        // A null path is ignored.
        if (path != null) {
            mkdirs(new File(path));
        }
    }

    public static void mkdirs(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static void moveFile(File src, File dst) throws IOException {
        // dst is deleted first, so the rename has no existing target to collide with. If the
        // rename still fails, src stays in place and the old dst is already gone.
        deleteFile(dst);
        if (!src.renameTo(dst)) {
            throw new IOException("cannot move " + src + " to " + dst);
        }
    }
}
