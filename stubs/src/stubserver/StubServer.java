/*
 * Local stand-in for the app's outside HTTP services, for use on a machine without network
 * access:
 *   - the endless-tower API (POST /api/endless_tower/list_boss_data, multipart field
 *     "lastUpdateTs"), answered from the file in towerData;
 *   - the app store's details page (GET /store/apps/details?id=...), answering a page whose
 *     <div itemprop="softwareVersion"> holds the content of the file in storeVersion.
 * Everything else answers 404. Only the JDK is used; the server listens on 127.0.0.1 on a free
 * port and runs on daemon threads, so it never keeps the JVM alive.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    /** The tower API's answer; read on every request. */
    public static volatile File towerData = new File("stubs/data/list_boss_data.json");
    /** The version shown on the store page; read on every request. */
    public static volatile File storeVersion = new File("stubs/data/store_version.txt");

    public static final String FWS_URL_PROPERTY = "ragnarokquery.fwsUrl";
    public static final String STORE_URL_PROPERTY = "ragnarokquery.storeUrl";

    private static final String TOWER_PATH = "/api/endless_tower/list_boss_data";
    private static final String STORE_PATH = "/store/apps/details";
    private static final Pattern LAST_UPDATE_TS =
            Pattern.compile("\"lastUpdateTs\"\\s*:\\s*\"?([^\",}\\s]*)");

    /** One server per class loader that loads this class (normally one per JVM). */
    private static HttpServer server;

    private StubServer() {
    }

    /**
     * Starts the server on the first call and sets the system properties
     * "ragnarokquery.fwsUrl" = http://127.0.0.1:PORT/api/endless_tower/list_boss_data and
     * "ragnarokquery.storeUrl" = http://127.0.0.1:PORT/store/apps/details?id= (the app appends
     * its package name). Later calls start nothing; they only set the two properties again, so
     * that they point at the server whose towerData/storeVersion fields belong to the caller's
     * copy of this class (relevant only if several class loaders load it).
     */
    public static synchronized void start() throws IOException {
        if (server == null) {
            final HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            s.createContext("/", StubServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "StubServer-worker");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread inherits the daemon flag of the thread that calls
            // HttpServer.start, so start it from a daemon thread.
            Thread starter = new Thread(s::start, "StubServer-start");
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException("interrupted while starting the stub server", e);
            }
            server = s;
        }
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(FWS_URL_PROPERTY, base + TOWER_PATH);
        System.setProperty(STORE_URL_PROPERTY, base + STORE_PATH + "?id=");
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (TOWER_PATH.equals(path) && "POST".equals(method)) {
                String posted = formField(ex, "lastUpdateTs");
                String data = read(towerData);
                Matcher m = LAST_UPDATE_TS.matcher(data);
                String fileTs = m.find() ? m.group(1) : null;
                String answer = (posted != null && posted.trim().equals(fileTs)) ? "{\"statusCode\":2}" : data;
                send(ex, 200, "application/json; charset=utf-8", answer);
            } else if (STORE_PATH.equals(path) && "GET".equals(method)) {
                String version = read(storeVersion).trim();
                send(ex, 200, "text/html; charset=utf-8",
                        "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>App details</title></head>\n"
                                + "<body>\n<div class=\"info\">\n<div itemprop=\"softwareVersion\"> " + version
                                + " </div>\n</div>\n</body></html>\n");
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found\n");
            }
        } catch (IOException | RuntimeException e) {
            try {
                send(ex, 500, "text/plain; charset=utf-8", "stub server error: " + e + "\n");
            } catch (IOException | RuntimeException ignored) {
                // the response was already under way
            }
        } finally {
            ex.close();
        }
    }

    /** The value of one field of a multipart/form-data body, or null if absent. */
    private static String formField(HttpExchange ex, String name) throws IOException {
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher b = type == null ? null : Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (b == null || !b.find()) {
            return null;
        }
        // ISO-8859-1 maps bytes to chars one to one, so the value's bytes can be recovered.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + b.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            Matcher n = Pattern.compile("(?i)content-disposition:[^\r\n]*;\\s*name=\"([^\"]*)\"")
                    .matcher(part.substring(0, split));
            if (n.find() && n.group(1).equals(name)) {
                String value = part.substring(split + 4);
                if (value.endsWith("\r\n")) {
                    value = value.substring(0, value.length() - 2);
                }
                return new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
