/*
 * Serves canned HTTP responses from a loopback JDK HttpServer that the constructor also registers
 * as the process's HTTP proxy, so plain http requests made during a test arrive here with their
 * original Host header. Tests fill files and redirects under keys made of host plus path, using
 * page(), video() and image() to build pin pages and media() for body bytes. handle() logs each
 * request in requested, then answers with the /slow/ trickle, a redirect, a stored body or a 404,
 * checked in that order. hits() reads the log afterwards, and stop() sets closed so any running
 * trickle ends, clears the proxy settings and stops the server.
 */
package pin.pinterest.downloader.activities.ins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * The Pinterest side of the download page's tests: a JDK HttpServer on 127.0.0.1 that answers as
 * the web proxy (http.proxyHost/http.proxyPort) for pin pages (a {@code <script
 * data-relay-response>} block as the extractor reads it) and media files on the hosts the app
 * accepts. A path under /slow/ trickles its body so a download stays running; a path in redirects
 * answers 302 to its URL.
 */
public class PinPageServer {
    /**
     * page() puts the relay JSON straight after this tag and closes it with </script>.
     */
    public static final String START_TAG = "<script data-relay-response=\"true\" type=\"application/json\">";

    public final HttpServer server;
    /**
     * Bodies keyed by the Host header value followed by the URI path, exactly as handle() builds
     * its lookup key; a key holding only a path never matches.
     */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /**
     * Same key format as files; the value is sent unchanged as the Location header of a 302.
     */
    public final Map<String, String> redirects = new ConcurrentHashMap<>();
    /**
     * Every request's host plus path, added before any routing, so 404s and HEAD requests are
     * counted too; copy-on-write lets tests read it while handler threads append.
     */
    public final List<String> requested = new CopyOnWriteArrayList<>();
    /**
     * Read by trickle() on each chunk; volatile so a stop() on the test thread is seen by handler
     * threads.
     */
    public volatile boolean closed;

    public PinPageServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below for the proxy setting;
        // backlog 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached pool gives each exchange its own thread, so a /slow/ response that runs for
        // minutes does not hold up other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        // Set first so trickle loops stop writing before the server goes down.
        closed = true;
        // Cleared so later tests connect directly instead of to a stopped port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    /** A pin page whose relay JSON holds v3GetPinQuery.data = pinData. */
    public void page(String path, String pinData) {
        // pinData is placed as raw JSON, so it must already be a complete object such as the
        // output of video() or image().
        String json = "{\"response\":{\"data\":{\"v3GetPinQuery\":{\"data\":" + pinData + "}}}}";
        files.put(path, ("<html><head><title>Pin</title></head><body>" + START_TAG + json
                + "</script></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    public static String video(String url, String thumbnail) {
        return "{\"title\":\"A pin\",\"videos\":{\"videoList\":{\"v720P\":{\"url\":\"" + url
                + "\",\"thumbnail\":\"" + thumbnail + "\"}}}}";
    }

    public static String image(String url) {
        return "{\"title\":\"A pin\",\"imageSpec_orig\":{\"url\":\"" + url + "\"}}";
    }

    public static byte[] media(int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            // A pattern that is not all zeros, so a truncated or shifted copy shows up: i = 0
            // gives 7, i = 1 gives 38, i = 9 gives 286, which wraps to 30.
            bytes[i] = (byte) (i * 31 + 7);
        }
        return bytes;
    }

    /**
     * Counts exact matches only; two GETs and one HEAD of the same file give 3.
     */
    public int hits(String hostAndPath) {
        int n = 0;
        for (String r : requested) {
            if (r.equals(hostAndPath)) {
                n++;
            }
        }
        return n;
    }

    private void handle(HttpExchange exchange) throws IOException {
        // As a proxy the request line carries the absolute URL; Host names the site.
        String host = exchange.getRequestHeaders().getFirst("Host");
        String path = exchange.getRequestURI().getPath();
        requested.add(host + path);
        try {
            // Any host with a /slow/ path is trickled, ahead of redirects and stored files.
            if (path.startsWith("/slow/")) {
                trickle(exchange);
                return;
            }
            if (redirects.containsKey(host + path)) {
                exchange.getResponseHeaders().set("Location", redirects.get(host + path));
                // -1 tells HttpServer there is no body.
                exchange.sendResponseHeaders(302, -1);
                return;
            }
            byte[] body = files.get(host + path);
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            // Chosen by extension alone; anything not .mp4 or .jpg is served as UTF-8 HTML.
            String type = path.endsWith(".mp4") ? "video/mp4" : path.endsWith(".jpg") ? "image/jpeg" : "text/html; charset=utf-8";
            exchange.getResponseHeaders().set("Content-Type", type);
            if ("HEAD".equals(exchange.getRequestMethod())) {
                // Set by hand because -1 below sends no body, so HttpServer would not add the
                // length itself.
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
                exchange.sendResponseHeaders(200, -1);
                return;
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            // Runs on every branch, including the early returns, so no exchange is left open.
            exchange.close();
        }
    }

    private void trickle(HttpExchange exchange) throws IOException {
        // 4 MiB sent as 1 KiB chunks with 50 ms sleeps is 4096 writes, about 205 seconds, far
        // longer than any test waits.
        int size = 4 * 1024 * 1024;
        exchange.getResponseHeaders().set("Content-Type", "video/mp4");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(size));
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        int start = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            // Reads the start of an open range: "bytes=2048-" gives 2048, a Content-Range of
            // "bytes 2048-4194303/4194304" and a body length of 4192256.
            start = Integer.parseInt(range.substring(6, range.indexOf('-')));
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (size - 1) + "/" + size);
            exchange.sendResponseHeaders(206, size - start);
        } else {
            exchange.sendResponseHeaders(200, size);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            byte[] chunk = new byte[1024];
            // Resumes from start, so a ranged request sends only the rest; the flush pushes each
            // chunk out at once so the client sees steady progress.
            for (int sent = start; sent < size && !closed; sent += chunk.length) {
                out.write(chunk, 0, Math.min(chunk.length, size - sent));
                out.flush();
                Thread.sleep(50);
            }
        } catch (IOException | InterruptedException e) {
            // The client paused or went away.
        }
    }
}
