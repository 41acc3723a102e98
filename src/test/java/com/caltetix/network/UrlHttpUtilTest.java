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
        UrlHttpUtil.USE_OKHTTP = false;
        UrlHttpUtil.PUBLIC_KEY_HTTPS = "";
    }

    private static String closedUrl() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/x";
        }
    }

    @Test
    public void bothTransportsGetPostAndReportErrors() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.reply("/get", "got").reply("/post", "posted").reply("/bad", 500, "boom");
            for (boolean okhttp : new boolean[]{false, true}) {
                UrlHttpUtil.USE_OKHTTP = okhttp;
                Result get = new Result();
                UrlHttpUtil.get(server.url() + "/get", get);
                assertEquals("ok:got", get.get());

                Result post = new Result();
                UrlHttpUtil.postJson(server.url() + "/post", "{\"a\":1}", post);
                assertEquals("ok:posted", post.get());
                assertEquals("{\"a\":1}", server.take("/post"));

                Result bad = new Result();
                UrlHttpUtil.postJson(server.url() + "/bad", "{}", bad);
                assertEquals("fail:500", bad.get());

                Result refused = new Result();
                UrlHttpUtil.get(closedUrl(), refused);
                assertEquals("fail:633", refused.get());

                assertEquals("posted", UrlHttpUtil.postJsonSync(server.url() + "/post", "{\"b\":2}"));
                assertEquals("{\"b\":2}", server.take("/post"));
                assertEquals("error", UrlHttpUtil.postJsonSync(server.url() + "/bad", "{}"));
                assertEquals("error", UrlHttpUtil.postJsonSync(closedUrl(), "{}"));
            }
        }
    }

    @Test
    public void httpsPublicKeyPinsTheServer() throws Exception {
        try (LocalServer server = new LocalServer(true)) {
            server.reply("/post", "secure");
            for (boolean okhttp : new boolean[]{false, true}) {
                UrlHttpUtil.USE_OKHTTP = okhttp;
                // another key first: a refused handshake leaves no connection or session to reuse
                CyberSDK.getInstance().setHttpsPublicKey("30820122300d06092a");
                Result other = new Result();
                UrlHttpUtil.postJson(server.url() + "/post", "{}", other);
                assertTrue(other.get(), other.get().startsWith("fail:"));
                assertEquals("error", UrlHttpUtil.postJsonSync(server.url() + "/post", "{}"));

                CyberSDK.getInstance().setHttpsPublicKey(server.publicKeyHex);
                Result pinned = new Result();
                UrlHttpUtil.postJson(server.url() + "/post", "{}", pinned);
                assertEquals("ok:secure", pinned.get());
                assertEquals("secure", UrlHttpUtil.postJsonSync(server.url() + "/post", "{}"));
            }
        }
    }
}
