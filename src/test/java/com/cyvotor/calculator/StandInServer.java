package com.cyvotor.calculator;

import com.cyvotor.calculator.util.AppConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs stubs/server/stand_in_server.py on a free local port with a config the test writes, and
 * points the app's HTTP setting at it.
 */
public final class StandInServer implements AutoCloseable {
    public final int port;
    /**
     * Temp directory holding modules.json, the records directory and the files directory the
     * server serves downloads from.
     */
    public final Path dir;
    private final Process process;

    private StandInServer(int port, Path dir, Process process) {
        this.port = port;
        this.dir = dir;
        this.process = process;
    }

    /**
     * Binding to port 0 makes the system pick an unused port; the socket is closed before
     * returning so the server can bind that port.
     */
    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Points the app at a local port where nothing listens.
     */
    public static void pointAt(int port) {
        System.setProperty(AppConfig.SERVER_PROPERTY, "http://127.0.0.1:" + port);
    }

    public static StandInServer start(JSONObject modules) throws Exception {
        return start(modules, freePort());
    }

    public static StandInServer start(JSONObject modules, int port) throws Exception {
        Path dir = Files.createTempDirectory("stand-in");
        Files.createDirectories(dir.resolve("files"));
        Path config = dir.resolve("modules.json");
        // The given modules are wrapped under a modules key.
        Files.write(config, new JSONObject().put("modules", modules).toString().getBytes(StandardCharsets.UTF_8));
        // Error output is merged into standard output, so a startup error shows up as the first
        // line read below.
        Process process = new ProcessBuilder("python3", "stubs/server/stand_in_server.py", "--port", String.valueOf(port),
                "--config", config.toString(), "--record", dir.resolve("records").toString(),
                "--files", dir.resolve("files").toString()).redirectErrorStream(true).start();
        // Blocks until the server prints a line or exits; end of stream gives null, which is
        // treated as a failed start.
        String line = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).readLine();
        if (line == null || !line.startsWith("ready")) {
            process.destroy();
            throw new IOException("stand-in server did not start: " + line);
        }
        // The app is pointed at the server only once it reports ready.
        pointAt(port);
        return new StandInServer(port, dir, process);
    }

    /**
     * The JSON lines the server kept in one of its record files.
     */
    public List<Object> records(String name) throws Exception {
        Path file = dir.resolve("records").resolve(name);
        List<Object> records = new ArrayList<>();
        // A missing file, as before any request arrives, gives an empty list.
        if (Files.exists(file)) {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                // A line starting with [ is parsed as a JSON array, any other line as an object.
                records.add(line.startsWith("[") ? new JSONArray(line) : new JSONObject(line));
            }
        }
        return records;
    }

    @Override
    public void close() throws InterruptedException {
        process.destroy();
        // waitFor blocks until the process has exited, so the server is gone when close returns.
        process.waitFor();
    }
}
