// Stands in for the two servers the app talks to and that can't be had here: the app's web service
// (AppServer, http on port 80 for api.example) and BeePay's billing service
// (BillingServer, https on port 443 for payservice.example). stubs/hosts points those names at this
// machine; the data they serve is under stubs/data.
package standin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServers {

    /** Data folder, relative to the project root (the working directory of tests and runs). */
    static final File DATA = new File("stubs/data");
    static final ObjectMapper JSON = new ObjectMapper();

    /** Set once the servers listen; System properties are shared by every class loader of the JVM. */
    private static final String RUNNING = "standin.running";
    private static final char[] KEY_PASSWORD = "standin".toCharArray();

    private StandInServers() {
    }

    /**
     * Brings up both stand-ins and returns once they listen. Calling it again, from any class
     * loader, does nothing; a port already taken counts as that stand-in already running.
     */
    public static void start() {
        synchronized (System.getProperties()) {
            if (System.getProperty(RUNNING) != null) {
                return;
            }
            try {
                HttpServer app = bind(false, 80);
                if (app != null) {
                    run(app, new AppServer());
                }
                HttpsServer billing = (HttpsServer) bind(true, 443);
                if (billing != null) {
                    billing.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                    run(billing, new BillingServer());
                }
            } catch (Exception e) {
                throw new IllegalStateException("Stand-in servers could not start", e);
            }
            System.setProperty(RUNNING, "true");
        }
    }

    private static HttpServer bind(boolean https, int port) throws IOException {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        try {
            return https ? HttpsServer.create(address, 0) : HttpServer.create(address, 0);
        } catch (BindException e) {
            return null;
        }
    }

    /** Starts the server from a daemon thread, so that its dispatcher thread is a daemon too. */
    private static void run(HttpServer server, HttpHandler handler) throws InterruptedException {
        server.createContext("/", exchange -> {
            try {
                handler.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "standin");
            thread.setDaemon(true);
            return thread;
        }));
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    /** The key pair tools/resources.sh makes at build time for payservice.example. */
    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream("target/standin-key.p12")) {
            keyStore.load(in, KEY_PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEY_PASSWORD);
        // The first provider's TLS: under Robolectric that is Conscrypt, whose EC parameters the
        // JDK's own TLS can't initialize with. An engine made now sets the chosen one up at once.
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        context.createSSLEngine();
        return context;
    }

    // ---------------------------------------------------------------- helpers of both stand-ins

    /** Query parameters, then url-encoded or multipart form fields of the body. */
    static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        form(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        if (type != null && type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
            Pattern name = Pattern.compile("name=\"([^\"]*)\"");
            for (String part : body.split(Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                Matcher matcher = name.matcher(head < 0 ? "" : part.substring(0, head));
                if (matcher.find()) {
                    String value = part.substring(head + 4).replaceFirst("\r\n$", "");
                    params.put(matcher.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        } else {
            form(body, params);
        }
        return params;
    }

    private static void form(String encoded, Map<String, String> params) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** The address of this server as the client named it, e.g. "http://api.example". */
    static String base(HttpExchange exchange) {
        String scheme = exchange instanceof HttpsExchange ? "https://" : "http://";
        return scheme + exchange.getRequestHeaders().getFirst("Host");
    }

    /** Serves a placeholder image of stubs/data/img by its file name. */
    static void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/img/".length());
        File file = new File(DATA, "img/" + name);
        if (name.matches("[\\w-]+\\.png") && file.isFile()) {
            send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    static void json(HttpExchange exchange, int code, Object value) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", JSON.writeValueAsBytes(value));
    }

    static void html(HttpExchange exchange, String page) throws IOException {
        send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
