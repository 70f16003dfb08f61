/*
 * A test rule that runs the server script as a child process and aims the app's URL constants at
 * it. start picks a free port, launches python3, polls until the port accepts connections, and
 * only then rewrites the constants. reset gets a new port each time, so the constants are
 * rewritten again; call posts to the endpoint the app uses.
 */
package com.melmevia;

import com.melmevia.utils.Constants;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/**
 * Runs the web-service stand-in (stubs/server.py) on a free port of 127.0.0.1 and points
 * Constants.URL_BASE and the image URL bases at it, keeping their paths. Use it as
 * {@code @ClassRule public static StubServer server = new StubServer();}. The server log goes to
 * target/stub-server.log.
 */
public class StubServer extends ExternalResource {

    /**
     * Each named field must be public, static and non-final, because start sets it by reflection;
     * a final or misspelled name makes start throw.
     */
    private static final String[] URL_FIELDS = {"URL_BASE", "URL_USERVALUE_COMMENTS_IMAGE_BASE",
            "URL_USERVALUE_COMMENTS_FULLIMAGE_BASE", "URL_TEAM_AVATAR_BASE_IMAGE", "URL_KPI_ORIGINAL_COMMENT_THUMBNAIL",
            "URL_KPI_ORIGINAL_COMMENT_FULL_IMAGE", "URL_COMPANY_LOGO_BASE", "HELP_URL"};

    private final String seed;
    private Process process;
    private int port;

    public StubServer() {
        this("stubs/seed.json");
    }

    /** @param seed seed file of the server's data, relative to the project directory */
    public StubServer(String seed) {
        this.seed = seed;
    }

    @Override
    protected void before() throws Throwable {
        start();
    }

    @Override
    protected void after() {
        stop();
    }

    /** Restarts the server, so its data is the seed again. */
    public void reset() throws Exception {
        stop();
        start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    /** Posts one request, as the app does, and returns the server's answer. */
    public JSONObject call(JSONObject body) throws Exception {
        // path reads URL_BASE as start already rewrote it; because the path is kept, the request
        // reaches the same endpoint the app posts to.
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl() + path("URL_BASE")).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return new JSONObject(bytes.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    private void start() throws Exception {
        // Binding port 0 lets the OS choose a free port; the socket is closed at once so the
        // server process can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        File log = new File("target/stub-server.log");
        log.getParentFile().mkdirs();
        // -u keeps python's output unbuffered, so the log is complete if startup fails; appendTo
        // keeps the logs of earlier starts in the file.
        process = new ProcessBuilder("python3", "-u", "stubs/server.py", "--port", String.valueOf(port), "--seed", seed)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(log)).start();
        // Polls every 50 ms for up to 15 seconds, and gives up early if the process has already
        // exited.
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                break;
            } catch (IOException notYet) {
                if (!process.isAlive() || System.currentTimeMillis() > deadline) {
                    stop();
                    throw new IllegalStateException("The web-service stand-in did not start; see " + log.getAbsolutePath());
                }
                Thread.sleep(50);
            }
        }
        for (String name : URL_FIELDS) {
            Constants.class.getField(name).set(null, baseUrl() + path(name));
        }
    }

    private static String path(String name) throws Exception {
        Field field = Constants.class.getField(name);
        // getRawPath keeps percent-escapes as written and is null for a URI without a hierarchical
        // path, which becomes an empty path here.
        String path = URI.create((String) field.get(null)).getRawPath();
        return path == null ? "" : path;
    }

    private void stop() {
        if (process != null) {
            process.destroy();
            try {
                // The process gets 5 seconds to end after destroy before it is killed, so stop
                // normally returns only once the old server is gone.
                if (!process.waitFor(5, TimeUnit.SECONDS)) {
                    process.destroyForcibly().waitFor();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            process = null;
        }
    }
}
