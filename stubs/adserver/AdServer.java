// A plain stand-in for the ad server and its CDN (an ad service, not rebuilt), used by tests and the example.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class AdServer {
    public final File folder;
    // While true every request answers 500, so tests can check retries and error paths.
    public volatile boolean failing;

    private final List<String> beacons = Collections.synchronizedList(new ArrayList<>());
    private HttpsServer https;
    private HttpServer http;
    private ExecutorService executor;

    public AdServer(File folder) {
        this.folder = folder;
    }

    public synchronized void start() throws IOException {
        // One pool for both servers, so an HTTPS request and an HTTP one never wait on each other.
        executor = Executors.newFixedThreadPool(4);
        HttpHandler handler = this::handle;
        try {
            // create() then bind() so the listening sockets are reusable right after a stop().
            https = HttpsServer.create();
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.bind(new InetSocketAddress("127.0.0.1", 443), 0);
            http = HttpServer.create();
            http.bind(new InetSocketAddress("127.0.0.1", 80), 0);
        } catch (IOException e) {
            stop(); // don't keep one port bound when the other failed
            throw e;
        }
        for (HttpServer server : new HttpServer[] {https, http}) {
            server.createContext("/", handler);
            server.setExecutor(executor);
            server.start();
        }
    }

    public synchronized void stop() {
        if (https != null) https.stop(0);
        if (http != null) http.stop(0);
        if (executor != null) executor.shutdownNow();
        https = null;
        http = null;
        executor = null;
    }

    // The beacon requests received so far (path, "?" and query), in arrival order.
    public List<String> beacons() {
        synchronized (beacons) {
            return new ArrayList<>(beacons);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (failing) {
                exchange.sendResponseHeaders(500, -1);
            } else if (path.equals("/ad")) {
                send(exchange, new File(folder, "ads.json"), "application/json");
            } else if (path.startsWith("/beacon")) {
                String query = exchange.getRequestURI().getRawQuery();
                String beacon = query == null ? path : path + "?" + query;
                beacons.add(beacon);
                System.out.println("beacon: " + beacon);
                exchange.sendResponseHeaders(204, -1);
            } else {
                // Only plain files directly in the folder, never a path leading out of it.
                String name = path.substring(1);
                boolean plain = !name.contains("/") && !name.startsWith(".");
                send(exchange, plain ? new File(folder, name) : null, typeOf(name));
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, File file, String type) throws IOException {
        if (file == null || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", type);
        // A length of 0 would mean chunked, so an empty file is sent as "no body".
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    // Enough types for what the SDK fetches: its scripts, movies and images.
    private static String typeOf(String name) {
        if (name.endsWith(".js")) return "application/javascript";
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".png")) return "image/png";
        return "application/octet-stream";
    }

    private static SSLContext sslContext() throws IOException {
        try (InputStream in = new FileInputStream(new File("stubs/adserver.p12"))) {
            char[] password = "adserver".toCharArray();
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (Exception e) {
            throw new IOException("cannot load stubs/adserver.p12", e);
        }
    }
}
