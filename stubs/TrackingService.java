// Stand-in for the ad-tracking service, for the tests and the example: an HTTPS server on
// 127.0.0.1:443 that serves the SDK settings, the AUID servlet and the tracking API. stubs/hosts
// points the SDK's hosts here, and stubs/keystore.p12 holds its certificate.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * Logs each settings, AUID and tracking request into public concurrent lists for a test to
 * inspect, while the volatile fields let a test steer the answers. The settings reply carries the
 * random key, and the AUID handler uses it as an HMAC-SHA256 key over "adid=" plus the adid to
 * check the signature. A request with no signature gets an HTML page, a wrong signature gets a
 * 403, and a right one gets an AUID that stays the same for that adid. The key material and
 * password come from the javax.net.ssl trust-store system properties, which must be set before
 * start.
 */
public class TrackingService {

    /** A batch as it reached the tracking API. */
    public record Batch(String path, JSONObject body) {}

    /** The secret key that the settings hand out, with which AUID requests are signed. */
    public final String key = UUID.randomUUID().toString();
    /** The settings' AUID interval in days and refresh flag. */
    public volatile int auidDays = 7;
    public volatile String refresh = "N";
    /** While set, the tracking API answers 500 and keeps nothing. */
    public volatile boolean failTracking;
    /** While set, the tracking API answers only once the latch is counted down. */
    public volatile CountDownLatch holdTracking;

    /** The query of each settings request, the adid of each signed AUID request, each batch kept. */
    public final List<String> settingsRequests = new CopyOnWriteArrayList<>();
    public final List<String> auidRequests = new CopyOnWriteArrayList<>();
    public final List<String> refusedAuidRequests = new CopyOnWriteArrayList<>();
    public final List<Batch> batches = new CopyOnWriteArrayList<>();

    private final Map<String, String> auids = new ConcurrentHashMap<>();
    private final HttpsServer server;

    private TrackingService() throws Exception {
        String password = System.getProperty("javax.net.ssl.trustStorePassword");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/media/sdkScriptInfo/mbot.json", this::settings);
        server.createContext("/servlet/auid", this::auid);
        server.createContext("/api/v2/tracking/advers/apps/", this::tracking);
        server.createContext("/dev/api/v2/tracking/advers/apps/", this::tracking);
        server.start();
    }

    public static TrackingService start() throws Exception {
        return new TrackingService();
    }

    public void stop() {
        server.stop(0);
    }

    /** The AUID that this service gave the adid, or null. */
    public String auidOf(String adid) {
        return auids.get(adid);
    }

    private void settings(HttpExchange exchange) throws IOException {
        settingsRequests.add(String.valueOf(exchange.getRequestURI().getRawQuery()));
        String domain = "https://www.sdk-host.example/servlet/auid?key=" + key + "&refresh=" + refresh;
        String result = new JSONObject(Map.of("auid_fq", auidDays, "domain", domain)).toString();
        answer(exchange, 200, "{\"resultCode\":200,\"result\":" + result + "}");
    }

    private void auid(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String adid = query.get("adid");
        String signature = query.get("signature");
        if (signature == null) {
            answer(exchange, 200, "<html><body>auid</body></html>");
        } else if (!signature.equals(sign("adid=" + adid))) {
            refusedAuidRequests.add(adid);
            answer(exchange, 403, "{\"error\":\"signature\"}");
        } else {
            auidRequests.add(adid);
            String auid = auids.computeIfAbsent(adid, a -> "AU" + UUID.randomUUID().toString().replace("-", ""));
            answer(exchange, 200, new JSONObject(Map.of("auid", auid)).toString());
        }
    }

    private void tracking(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        CountDownLatch hold = holdTracking;
        try {
            if (hold != null) hold.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failTracking) {
            answer(exchange, 500, "{\"resultCode\":500}");
            return;
        }
        try {
            batches.add(new Batch(exchange.getRequestURI().getPath(), new JSONObject(body)));
        } catch (Exception e) {
            answer(exchange, 400, "{\"resultCode\":400}");
            return;
        }
        System.out.println("tracking service received " + exchange.getRequestURI().getPath() + ": " + body);
        answer(exchange, 200, "{\"resultCode\":200}");
    }

    private String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return java.util.HexFormat.of().formatHex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) return params;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
