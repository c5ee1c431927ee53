/*
 * Stand-in, not part of the app: one small HTTPS server that plays the school's servers
 * (www.school-app.example, www.school-portal.example), YouTube's Data API (www.googleapis.com), the bus-tracking
 * provider (www.bus-tracker.example) and the upload store (files.school-app.example). Every reply is computed from
 * the request and the data in stubs/data/*.json; what the app sends is kept in memory. The app's URLs stay as
 * they are: -Djdk.net.hosts.file=stubs/hosts points those names here, -Djavax.net.ssl.trustStore trusts the
 * certificate the build makes (target/tls).
 *
 * Alone: java -cp target/classes:$(cat target/classpath.txt) stubs.server.SchoolServer   (see README)
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SchoolServer {
    public static final String SCHOOL = "www.school-app.example";
    public static final String PORTAL = "www.school-portal.example";
    public static final String YOUTUBE = "www.googleapis.com";
    public static final String TRACKER = "www.bus-tracker.example";
    public static final String FILES = "files.school-app.example";
    /** The running server, kept where every Robolectric sandbox of the JVM finds it. */
    private static final String RUNNING = "stubs.server.running";

    public interface Handler {
        Reply handle(Request request) throws IOException;
    }

    private static final class Route {
        final String host, prefix;
        final Handler handler;

        Route(String host, String prefix, Handler handler) {
            this.host = host;
            this.prefix = prefix;
            this.handler = handler;
        }
    }

    private static SchoolServer instance;
    private final List<Route> routes = new ArrayList<>();
    private final File dataDir;
    private JsonObject data;
    private HttpServer http;

    public SchoolServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        reset();
        for (Area area : Area.all()) area.register(this);
    }

    /**
     * The server of this JVM, started on first use; its data is laid anew from the files on every call. Each
     * Robolectric sandbox (another graphics mode makes one) loads this class anew: it starts its own in place of another's.
     */
    public static synchronized SchoolServer startOnce() throws Exception {
        Object other = System.getProperties().get(RUNNING);
        if (instance == null || instance.http == null || other != instance.http) {
            if (other instanceof HttpServer) ((HttpServer) other).stop(0);
            instance = new SchoolServer(new File(System.getProperty("school.data", "stubs/data")));
            instance.start();
        } else {
            instance.reset();
        }
        return instance;
    }

    public static void main(String[] args) throws Exception {
        startOnce();
        System.out.println("school server stand-in on " + instance.http.getAddress());
    }

    /** Every name the hosts file gives this machine shares one address: the server listens there, on 443. */
    public void start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("school.keystore", "target/tls/server.p12"))) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(SCHOOL), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::dispatch);
        server.start();
        http = server;
        System.getProperties().put(RUNNING, server);
    }

    public void stop() {
        http.stop(0);
        System.getProperties().remove(RUNNING);
        http = null;
    }

    /** Lays the data anew from the data files: what was sent before is forgotten. */
    public synchronized void reset() throws IOException {
        JsonObject merged = new JsonObject();
        File[] files = dataDir.listFiles((dir, name) -> name.endsWith(".json"));
        if (files == null) throw new IOException("no data in " + dataDir.getAbsolutePath());
        for (File file : files) {
            JsonObject part = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : part.entrySet()) merged.add(e.getKey(), e.getValue());
        }
        data = merged;
    }

    /** The data, as the data files give it and as requests changed it; tests may change it too. */
    public synchronized JsonObject data() {
        return data;
    }

    /** Requests to that host whose path starts with the prefix go to the handler (the longest prefix wins). */
    public void route(String host, String prefix, Handler handler) {
        routes.add(new Route(host, prefix, handler));
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            Route best = null;
            for (Route r : routes) {
                if (r.host.equalsIgnoreCase(request.host) && request.path.startsWith(r.prefix)
                        && (best == null || r.prefix.length() > best.prefix.length())) best = r;
            }
            if (best == null) {
                reply = Reply.notFound();
            } else {
                synchronized (this) {
                    reply = best.handler.handle(request);
                }
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().add("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** The student of that app user id whose public key (handed out at login) matches, or null. */
    public JsonObject student(String appUserId, String publicKey) {
        for (JsonElement e : data().getAsJsonArray("students")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("app_user_id").getAsString().equals(appUserId) && s.get("public_key").getAsString().equals(publicKey)) return s;
        }
        return null;
    }

    /** The school's own app id: requests naming another school find nothing. */
    public String appId() {
        return data().getAsJsonObject("school").get("app_id").getAsString();
    }
}
