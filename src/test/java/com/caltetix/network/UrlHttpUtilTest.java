/*
 * Tests UrlHttpUtil's two transports, HttpURLConnection and OkHttp, chosen by the static
 * USE_OKHTTP flag, against LocalServer: success bodies, posted JSON, HTTP errors, refused
 * connections and HTTPS key pinning. Both static flags are reset after each test because they
 * outlive it.
 */
package com.caltetix.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caltetix.LocalServer;
import com.caltetix.LocalServer.Result;
import com.cloud.cyber.CyberSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class UrlHttpUtilTest {

    @After
    public void tearDown() {
        // Both flags are static, so without this reset a later test would run over OkHttp or with
        // a leftover pinned key.
        UrlHttpUtil.USE_OKHTTP = false;
        UrlHttpUtil.PUBLIC_KEY_HTTPS = "";
    }

    /**
     * Binding port 0 and closing the socket again yields a port with no listener, so a connection
     * to it is refused.
     */
    private static String closedUrl() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/x";
        }
    }

    @Test
    public void bothTransportsGetPostAndReportErrors() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.reply("/get", "got").reply("/post", "posted").reply("/bad", 500, "boom");
            // The same expectations run once per transport.
            for (boolean okhttp : new boolean[]{false, true}) {
                UrlHttpUtil.USE_OKHTTP = okhttp;
                Result get = new Result();
                UrlHttpUtil.get(server.url() + "/get", get);
                assertEquals("ok:got", get.get());

                Result post = new Result();
                UrlHttpUtil.postJson(server.url() + "/post", "{\"a\":1}", post);
                assertEquals("ok:posted", post.get());
                // Taking the recorded body shows the JSON reached the server unchanged.
                assertEquals("{\"a\":1}", server.take("/post"));

                Result bad = new Result();
                UrlHttpUtil.postJson(server.url() + "/bad", "{}", bad);
                assertEquals("fail:500", bad.get());

                Result refused = new Result();
                UrlHttpUtil.get(closedUrl(), refused);
                // A refused connection has no HTTP status, so the failure code is 633.
                assertEquals("fail:633", refused.get());

                assertEquals("posted", UrlHttpUtil.postJsonSync(server.url() + "/post", "{\"b\":2}"));
                assertEquals("{\"b\":2}", server.take("/post"));
                // The synchronous POST hides both an HTTP error and a refused connection behind
                // the string "error".
                assertEquals("error", UrlHttpUtil.postJsonSync(server.url() + "/bad", "{}"));
                assertEquals("error", UrlHttpUtil.postJsonSync(closedUrl(), "{}"));
            }
        }
    }

    @Test
    public void httpsChecksTheServerAndPinsItsKey() throws Exception {
        try (LocalServer server = new LocalServer("ip:127.0.0.1");
             LocalServer otherName = new LocalServer("dns:other.test")) {
            server.reply("/post", "secure");
            otherName.reply("/post", "secure");
            for (boolean okhttp : new boolean[]{false, true}) {
                UrlHttpUtil.USE_OKHTTP = okhttp;
                // refused handshakes first: they leave no connection or session to reuse
                for (String key : new String[]{"", "30820122300d06092a"}) {
                    // no key: the system's trust, which knows no self-signed certificate; else another key
                    CyberSDK.getInstance().setHttpsPublicKey(key);
                    Result refused = new Result();
                    UrlHttpUtil.postJson(server.url() + "/post", "{}", refused);
                    // Only the fail: prefix is checked; the exact code is not part of the
                    // expectation here.
                    assertTrue(refused.get(), refused.get().startsWith("fail:"));
                    assertEquals("error", UrlHttpUtil.postJsonSync(server.url() + "/post", "{}"));
                }
                // the pinned key, on a certificate for another name
                CyberSDK.getInstance().setHttpsPublicKey(otherName.publicKeyHex);
                // The pinned key alone is not enough: a certificate whose name doesn't match the
                // loopback host must still be refused.
                assertEquals("error", UrlHttpUtil.postJsonSync(otherName.url() + "/post", "{}"));

                // The matching key on a certificate made for the loopback address passes both the
                // asynchronous and the synchronous path.
                CyberSDK.getInstance().setHttpsPublicKey(server.publicKeyHex);
                Result pinned = new Result();
                UrlHttpUtil.postJson(server.url() + "/post", "{}", pinned);
                assertEquals("ok:secure", pinned.get());
                assertEquals("secure", UrlHttpUtil.postJsonSync(server.url() + "/post", "{}"));
            }
        }
    }
}
