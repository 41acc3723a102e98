/*
 * Drives the SDK end to end against a running platform given by system properties: initialization,
 * app info, a queue apply, query and cancel cycle, and terminal decode detection, printing each
 * result. Every callback adds a prefixed string to seen, and waitFor runs the main looper until
 * one appears, which is what orders the steps.
 */
package com.cloud.cyber;

import static com.caltetix.LocalServer.await;

import com.caltetix.CyberConstants;
import com.caltetix.LocalServer;
import com.cloud.queue.CyberQueue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What an app does with the SDK, against the platform at -Dcyber.url (see README).
 * Not a test: the normal test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class CyberSDKExample {

    private final List<String> seen = new CopyOnWriteArrayList<>();

    /**
     * Returns the text after the prefix of the first matching entry, so for queue518: followed by
     * JSON it returns that JSON.
     */
    private String waitFor(String prefix) {
        await(() -> seen.stream().anyMatch(s -> s.startsWith(prefix)));
        return seen.stream().filter(s -> s.startsWith(prefix)).findFirst().get().substring(prefix.length());
    }

    @Test
    public void run() throws Exception {
        String url = System.getProperty("cyber.url", "http://127.0.0.1:8080");
        // Without a connected network the SDK waits instead of starting its requests.
        LocalServer.setNetworkConnected(true);
        CyberSDK sdk = CyberSDK.getInstance();
        // An empty key means the system's trust is used, as in UrlHttpUtilTest.
        sdk.setHttpsPublicKey(System.getProperty("cyber.key", ""));
        sdk.initCyberSDK(RuntimeEnvironment.getApplication(), url, CyberConstants.CYBER_TERMINALTYPE_TV_UDP_H264, "caltetix",
                (code, msg) -> {
                    System.out.println("init " + code + ": " + msg);
                    seen.add("init" + code);
                });
        // All three init codes must have arrived before the edge list is read.
        waitFor("init537");
        waitFor("init533");
        waitFor("init536");
        System.out.println("edges: " + sdk.getEdgeList());

        LocalServer.Result app = new LocalServer.Result();
        sdk.requestAppInfo("app1", CyberConstants.CYBER_TERMINALTYPE_TV, app);
        System.out.println("app code: " + app.get() + (app.message == null ? "" : " " + app.message));

        CyberQueue queue = CyberQueue.getInstance();
        queue.setCallBack((event, result) -> {
            System.out.println("queue " + event + ": " + result);
            seen.add("queue" + event + ":" + result);
        });
        queue.applyQueue("app1", "user1", 1, null);
        // The queue code from the apply result is what the query and cancel calls need.
        String queueCode = new JSONObject(waitFor("queue518:")).getJSONObject("Data").getString("QueueCode");
        queue.queryQueue(queueCode);
        waitFor("queue521:");
        queue.cancelQueue(queueCode);
        waitFor("queue530:");

        queue.initTerminalDecode();
        // Decode detection finishes asynchronously, so this waits until a positive max frame is
        // reported.
        await(() -> sdk.getDeviceMaxFrame() > 0);
        System.out.println("max frame: " + sdk.getDeviceMaxFrame() + ", max screen: " + sdk.getDeviceMaxScreen());
        sdk.unInit();
    }
}
