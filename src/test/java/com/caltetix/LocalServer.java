/*
 * Test HTTP or HTTPS server on a free loopback port. Tests register canned replies per path; the
 * handler records each request's path and body in a queue and answers from the replies or with a
 * 404. take and poll consume that queue in arrival order, so each recorded request is seen once.
 * In the HTTPS form keytool creates a short-lived self-signed certificate, and publicKeyHex
 * exposes its key for pinning tests; the static Result and await helpers turn main-looper
 * callbacks into blocking checks.
 */
package com.caltetix;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.caltetix.network.CallBackUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** An HTTP(S) server on 127.0.0.1 for the tests: answers each path as told and records each request. */
public class LocalServer implements Closeable {
    private final HttpServer server;
    /**
     * Maps a path to {status, body}; concurrent because tests add replies while the server thread
     * reads them.
     */
    private final Map<String, Object[]> replies = new ConcurrentHashMap<>();
    /**
     * Every request as {path, body} in arrival order, filled by the server thread and drained by
     * poll.
     */
    private final BlockingQueue<String[]> received = new LinkedBlockingQueue<>();
    /** With https: the hex of the server key, as MyX509TrustManager computes it. */
    public String publicKeyHex;

    public LocalServer() throws Exception {
        this(null);
    }

    /** With a name (keytool's SAN form, such as ip:127.0.0.1): https, with a self-signed certificate for it. */
    public LocalServer(String certName) throws Exception {
        // Port 0 lets the system pick a free port, which url reads back after start.
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", 0);
        if (certName != null) {
            File dir = Files.createTempDirectory("tls").toFile();
            File store = new File(dir, "server.p12");
            // split(":")[1] takes the part after the SAN type for the CN, so dns:other.test gives
            // CN=other.test; -validity 2 keeps the certificate valid for two days.
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "s", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=" + certName.split(":")[1],
                    "-ext", "SAN=" + certName,
                    "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "secret",
                    "-keypass", "secret", "-validity", "2").inheritIO().start();
            // A keytool failure only shows up when the store is loaded below.
            keytool.waitFor();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keyStore.load(in, "secret".toCharArray());
            }
            // Signum 1 reads the encoded key as a positive number, and toString(16) gives
            // lowercase hex without leading zeros.
            publicKeyHex = new BigInteger(1, keyStore.getCertificate("s").getPublicKey().getEncoded()).toString(16);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, "secret".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            // Only key managers are given, since the server only has to present its own
            // certificate.
            context.init(kmf.getKeyManagers(), null, null);
            HttpsServer httpsServer = HttpsServer.create(address, 0);
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(context));
            server = httpsServer;
        } else {
            server = HttpServer.create(address, 0);
        }
        // The root context matches every path, so unknown paths are still recorded and answered
        // with 404.
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return (server instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * A new reply for a path affects only later requests; returning this allows chaining.
     */
    public LocalServer reply(String path, int status, String body) {
        replies.put(path, new Object[]{status, body});
        return this;
    }

    public LocalServer reply(String path, String body) {
        return reply(path, 200, body);
    }

    /** The body of the next request to path, waiting up to 10 s; requests to other paths are dropped. */
    public String take(String path) throws InterruptedException {
        String body = poll(path, 10000);
        assertNotNull("no request to " + path, body);
        return body;
    }

    public String poll(String path, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        String[] request;
        // Each pass waits only for the remaining time, and poll returns at once when that is zero
        // or less. Requests to other paths are removed and lost, so takes must follow the order
        // the test cares about.
        while ((request = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            if (request[0].equals(path)) {
                return request[1];
            }
        }
        return null;
    }

    /** The URL-decoded content of the next upload to the log service. */
    public String takeLog() throws Exception {
        String body = take("/logService/v1/log");
        // The log body is JSON whose content field holds URL-encoded text.
        String content = com.google.gson.JsonParser.parseString(body).getAsJsonObject().get("content").getAsString();
        return URLDecoder.decode(content, "UTF-8");
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The request is recorded before the reply is sent, so a test woken by the client's
        // callback already finds it in the queue.
        exchange.getRequestBody().transferTo(body);
        String path = exchange.getRequestURI().getPath();
        received.add(new String[]{path, body.toString("UTF-8")});
        // Paths without a registered reply get status 404 with body "not found".
        Object[] reply = replies.getOrDefault(path, new Object[]{404, "not found"});
        byte[] bytes = ((String) reply[1]).getBytes(StandardCharsets.UTF_8);
        // The exact byte length is sent; for an empty body that is 0, which HttpServer treats as a
        // chunked response.
        exchange.sendResponseHeaders((Integer) reply[0], bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        // lets a reply in flight finish, so that the client doesn't retry it against the next server
        server.stop(1);
    }

    /** Collects the one result of a request: get() gives "ok:body" or "fail:code", message the failure text. */
    public static class Result extends CallBackUtil.CallBackString {
        /**
         * get returns as soon as either callback has set a value.
         */
        private final AtomicReference<String> value = new AtomicReference<>();
        /**
         * Written before value is set, so once get returns the message is visible to the test
         * thread.
         */
        public volatile String message;

        @Override
        public void onFailure(int code, String errorMessage) {
            message = errorMessage;
            value.set("fail:" + code);
        }

        @Override
        public void onResponse(String response) {
            value.set("ok:" + response);
        }

        public String get() {
            // Keeps running main-looper tasks while waiting, so RequestUtil's posted callbacks can
            // fire.
            await(() -> value.get() != null);
            return value.get();
        }
    }

    /** Runs the main looper until the condition holds, failing after 10 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // idle runs the tasks queued on the main looper, where posted callbacks execute;
            // without it the condition could never become true.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in 10 s");
    }

    /** Robolectric's default network reports not available; the SDK waits for one. */
    public static void setNetworkConnected(boolean connected) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Replaces the active network info with a Wi-Fi entry that is connected and available, or
        // neither.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, connected, connected));
    }
}
