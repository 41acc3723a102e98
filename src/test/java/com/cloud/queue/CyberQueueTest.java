/*
 * Checks CyberQueue's apply, query, cancel and decode-ability calls against a LocalServer that
 * answers the queue, log and SDK-init paths. setUp points all three CyberConfig base URLs at the
 * server and registers a callback that records each event as "code:result". The calls finish after
 * returning, so next waits for the oldest record and removes it, keeping events in arrival order.
 * Besides the callback, each test checks the request bodies the server saw and, through takeLog,
 * the action lines sent to the log service.
 */
package com.cloud.queue;

import static com.caltetix.LocalServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caltetix.CyberConfig;
import com.caltetix.LocalServer;
import com.cloud.cyber.CyberSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CyberQueueTest {

    private static final String APPLY = "/queueservice/v1/queue/apply";
    private LocalServer server;
    /**
     * Events may arrive off the test thread, so a copy-on-write list lets them be added while the
     * test reads.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        CyberConfig.QUEUE_BASE_URL = server.url();
        CyberConfig.LOGSERVICE_URL = server.url();
        CyberConfig.SDK_INIT_BASE_URL = server.url();
        server.reply("/logService/v1/log", "{\"ResultCode\":0}");
        // The singleton's callback is replaced in every setUp so each test records only into its
        // own list.
        CyberQueue.getInstance().setCallBack((event, resultMsg) -> events.add(event + ":" + resultMsg));
    }

    @After
    public void tearDown() {
        // Each test gets its own server, so it is closed after every test.
        server.close();
    }

    private String next() {
        await(() -> !events.isEmpty());
        return events.remove(0);
    }

    @Test
    public void applyQueryAndCancelReachTheCallbackAndTheLogService() throws Exception {
        String complete = "{\"ResultCode\":0,\"Data\":{\"QueueCode\":\"q1\",\"QueueFlag\":\"QueueComplete\","
                + "\"CyberZoneCode\":\"z1\",\"CyberEdgeCode\":7,\"AppID\":\"app1\"}}";
        server.reply(APPLY, complete);
        CyberQueue.getInstance().applyQueue("app1", "user1", 1, null);
        // A successful apply hands event 518 the raw response body unchanged.
        assertEquals("518:" + complete, next());
        String apply = server.take(APPLY);
        assertTrue(apply, apply.contains("\"AppID\":\"app1\"") && apply.contains("\"UserCode\":\"user1\""));
        String log = server.takeLog();
        // Zone and edge ID in the log line come from the apply response, and result code 0 goes
        // with a fixed success message.
        assertTrue(log, log.contains("ctrl=queueapply&user_code=user1&appid=app1")
                && log.contains("zone=z1&edgeid=7") && log.contains("retcode=0&retMessage=成功申请到资源"));

        server.reply("/queueservice/v1/queue/query", "{\"ResultCode\":0,\"Data\":{\"QueueFlag\":\"Queueing\"}}");
        CyberQueue.getInstance().queryQueue("q1");
        assertEquals("521:{\"ResultCode\":0,\"Data\":{\"QueueFlag\":\"Queueing\"}}", next());
        assertTrue(server.take("/queueservice/v1/queue/query").contains("\"QueueCode\":\"q1\""));

        server.reply("/queueservice/v1/queue/cancel", "{\"ResultCode\":0}");
        CyberQueue.getInstance().cancelQueue("q1");
        assertEquals("530:{\"ResultCode\":0}", next());
        assertTrue(server.takeLog().contains("ctrl=queuecancel"));
    }

    @Test
    public void serverErrorsGetTheFixedDescription() throws Exception {
        server.reply(APPLY, "{\"ResultCode\":1001,\"Description\":\"busy\"}");
        CyberQueue.getInstance().applyQueue("app1", "user1", 1, null);
        // A non-zero ResultCode from the server has its Description replaced by a fixed message,
        // both in the callback and in the log line.
        assertEquals("518:{\"ResultCode\":1001,\"Description\":\"云游戏开小差，请稍后重试\"}", next());
        assertTrue(server.takeLog().contains("retcode=1001&retMessage=云游戏开小差，请稍后重试"));
    }

    @Test
    public void localAndNetworkErrorsMapToTheirCodes() throws Exception {
        // An empty app ID gives 20027005 and an empty user code gives 20027006, both under event
        // 517.
        CyberQueue.getInstance().applyQueue("", "user1", 1, null);
        assertEquals("517:{\"ResultCode\":20027005,\"Description\":\"云游戏开小差，请稍后重试\"}", next());
        CyberQueue.getInstance().applyQueue("app1", "", 1, null);
        assertTrue(next().startsWith("517:{\"ResultCode\":20027006"));
        String log = server.takeLog();
        // Only the first failure's log line is taken here, and it carries the empty app ID.
        assertTrue(log, log.contains("ctrl=queueapply&user_code=user1&appid=&"));

        CyberConfig.CYBER_UID = "user1";
        CyberQueue.getInstance().queryQueue("");
        // An empty queue code gives 20027007, under 520 for query and 529 for cancel.
        assertTrue(next().startsWith("520:{\"ResultCode\":20027007"));
        CyberQueue.getInstance().cancelQueue("");
        assertTrue(next().startsWith("529:{\"ResultCode\":20027007"));

        // An HTTP 500 maps to 20027004 and an empty base URL to 20027003; setUp sets the URL again
        // for the next test.
        server.reply(APPLY, 500, "down");
        CyberQueue.getInstance().applyQueue("app1", "user1", 1, null);
        assertTrue(next().startsWith("517:{\"ResultCode\":20027004"));

        CyberConfig.QUEUE_BASE_URL = "";
        CyberQueue.getInstance().applyQueue("app1", "user1", 1, null);
        assertTrue(next().startsWith("517:{\"ResultCode\":20027003"));
    }

    @Test
    public void decodeAbilitySetsTheDeviceMaxFrameAndScreen() throws Exception {
        server.reply("/CyberOpenPlatform/RunTimeAPI/GetTermDecodeAbility",
                "{\"ResultCode\":0,\"Data\":{\"Resolution\":\"1920x1080\",\"FrameRate\":60}}");
        CyberQueue.getInstance().initTerminalDecode();
        // The values land on the CyberSDK singleton after the call returns, hence the wait.
        await(() -> CyberSDK.getInstance().getDeviceMaxFrame() == 60);
        assertEquals("1920x1080", CyberSDK.getInstance().getDeviceMaxScreen());
        assertTrue(server.take("/CyberOpenPlatform/RunTimeAPI/GetTermDecodeAbility").contains("\"DeviceInfo\":{"));
    }
}
