package com.selrator.EventManager;

import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs stubs/server.py on the port of server_url for one test and collects its request log.
 */
public class StubServer {
    private final Process process;
    private final List<String> log = new ArrayList<>();

    public StubServer() throws Exception {
        // Port taken from server_url so the app's requests reach the script; a URL with no port
        // gives -1.
        String port = String.valueOf(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort());
        process = new ProcessBuilder("python3", new File("stubs/server.py").getAbsolutePath(), port)
                .redirectErrorStream(true).start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
        // Blocks until the script's first line, so the server is listening before any test
        // request.
        reader.readLine(); // the "listening" line
        // Each later line is a method name, a space and the body; the loop ends when the process
        // exits.
        Thread thread = new Thread(() -> {
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    synchronized (log) {
                        log.add(line);
                    }
                }
            } catch (Exception ignored) {
            }
        });
        // Daemon, so a server left running can't hold the JVM open.
        thread.setDaemon(true);
        thread.start();
    }

    /** The bodies of the requests made so far to one method, oldest first. */
    public List<String> requests(String method) {
        List<String> bodies = new ArrayList<>();
        // The reader thread writes log, so reads lock it too.
        synchronized (log) {
            for (String line : log) {
                if (line.startsWith(method + " ")) {
                    bodies.add(line.substring(method.length() + 1));
                }
            }
        }
        return bodies;
    }

    /** Waits up to ten seconds for the count-th request to a method and returns its body. */
    public String await(String method, int count) throws InterruptedException {
        // 200 × 50 ms = 10 s at most.
        for (int i = 0; i < 200 && requests(method).size() < count; i++) {
            Thread.sleep(50);
        }
        List<String> bodies = requests(method);
        if (bodies.size() < count) {
            throw new AssertionError("no request " + count + " to " + method + "; log: " + log);
        }
        // count is 1-based: 1 is the oldest request.
        return bodies.get(count - 1);
    }

    public void stop() throws InterruptedException {
        process.destroy();
        // Waits so the port is free before the next test's server binds it.
        process.waitFor();
    }
}
