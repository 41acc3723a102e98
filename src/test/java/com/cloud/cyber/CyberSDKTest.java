/*
 * Exercises CyberSDK initialization and related calls against a LocalServer serving the service
 * address list, SDK config, edge list and the RTT upload endpoint. Each test collects init
 * callbacks as code:message strings and waits on them with await. CyberConfig and CyberQueue keep
 * static state, so tests set what they rely on, and tearDown resets the transport flag, calls
 * unInit and stops the server.
 */
package com.cloud.cyber;

import static com.caltetix.LocalServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.caltetix.CyberConfig;
import com.caltetix.CyberConstants;
import com.caltetix.LocalServer;
import com.caltetix.network.UrlHttpUtil;
import com.cloud.queue.CyberQueue;
import com.cloud.cyber.utils.DecoderUtilsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CyberSDKTest {

    private LocalServer server;
    private final List<String> codes = new CopyOnWriteArrayList<>();
    /**
     * Records every init callback as code:message, so has can match a code alone or a code with
     * the start of its message.
     */
    private final CyberSDK.CyberSDKInitCallBack listener = (code, msg) -> codes.add(code + ":" + msg);
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new LocalServer();
        String url = server.url();
        // Every service points back at this server, gds and h5virhid with extra path segments, so
        // the test can tell which base url landed in which CyberConfig field.
        server.reply("/configservice/v1/openapi/serviceAddrs", "{\"ResultCode\":0,\"Data\":["
                + "{\"ServiceName\":\"SmAgent\",\"BaseUrl\":\"" + url + "\",\"NetType\":\"CT\"},"
                + "{\"ServiceName\":\"queueservice\",\"BaseUrl\":\"" + url + "\"},"
                + "{\"ServiceName\":\"gds\",\"BaseUrl\":\"" + url + "/gds\"},"
                + "{\"ServiceName\":\"h5virhid\",\"BaseUrl\":\"" + url + "/h5\"},"
                + "{\"ServiceName\":\"logservice\",\"BaseUrl\":\"" + url + "\"}]}");
        // Config values mix a number, three booleans and JSON text, which is why CyberSDKInfoBean
        // keeps ConfigValue untyped.
        server.reply("/configservice/v1/openapi/loadSDKConfig", "{\"ResultCode\":0,\"Data\":["
                + "{\"ConfigName\":\"rtt_upload_interval\",\"ConfigValue\":30},"
                + "{\"ConfigName\":\"upload_net_ability\",\"ConfigValue\":false},"
                + "{\"ConfigName\":\"upload_running_log\",\"ConfigValue\":false},"
                + "{\"ConfigName\":\"upload_statis_data\",\"ConfigValue\":false},"
                + "{\"ConfigName\":\"bit_rate_tv\",\"ConfigValue\":\"[{\\\"termType\\\":\\\"tv\\\",\\\"resolution\\\":\\\"1280x720\\\","
                + "\\\"qulityStands\\\":[{\\\"bitRate\\\":\\\"4000\\\",\\\"qulityLevel\\\":\\\"1\\\",\\\"qulityName\\\":\\\"HD\\\"}]}]\"}]}");
        // Edge 2 has an empty quick test address and edge 1 the loopback one; the ranking
        // assertions below depend on that difference.
        server.reply("/CyberOpenPlatform/RunTimeAPI/GetEdgeList", "{\"ResultCode\":0,\"Data\":{\"TenantID\":\"t1\",\"EdgeList\":["
                + "{\"EdgeID\":2,\"CyberZoneCode\":\"z2\",\"NetQuickTestAddr\":\"\"},"
                + "{\"EdgeID\":1,\"CyberZoneCode\":\"z1\",\"NetQuickTestAddr\":\"127.0.0.1\"}]}}");
        server.reply("/queueservice/v1/openapi/setTermNetAbility", "{\"ResultCode\":0}");
        // The default test network reports not available, and init would otherwise wait for one.
        LocalServer.setNetworkConnected(true);
    }

    @After
    public void tearDown() {
        UrlHttpUtil.USE_OKHTTP = false;
        // unInit runs before the server closes so an init still in progress doesn't carry into the
        // next test.
        CyberSDK.getInstance().unInit();
        server.close();
    }

    private boolean has(String prefix) {
        return codes.stream().anyMatch(c -> c.startsWith(prefix));
    }

    @Test
    public void initLoadsAddressesConfigAndRankedEdgesThenReportsRtt() throws Exception {
        // Static user id, expected as UserCode in the RTT upload checked below.
        CyberConfig.CYBER_UID = "user1";
        CyberSDK.getInstance().initCyberSDK(app, server.url(), CyberConstants.CYBER_TERMINALTYPE_TV_UDP_H264, "t1", listener);
        // The tenant argument is sent as EnvCode in the address request.
        assertTrue(server.take("/configservice/v1/openapi/serviceAddrs").contains("\"EnvCode\":\"t1\""));
        // Waits until both 536 and 533 have been reported; 537 must be among the codes by then.
        await(() -> has("536") && has("533"));
        assertTrue(codes.toString(), has("537"));
        // Each service's base url is copied into its CyberConfig field, and SmAgent's NetType into
        // NET_TYPE.
        assertEquals(server.url(), CyberConfig.SMAGENT_BASE_URL);
        assertEquals(server.url() + "/gds", CyberConfig.GDS_URL);
        assertEquals(server.url() + "/h5", CyberConfig.H5_VIRTUAL_URL);
        assertEquals(server.url(), CyberConfig.QUEUE_BASE_URL);
        assertEquals(server.url(), CyberConfig.LOGSERVICE_URL);
        assertEquals("CT", CyberConfig.NET_TYPE);
        // Config values reach CyberConfig: 30 from rtt_upload_interval and false for the three
        // upload switches.
        assertEquals(30, CyberConfig.DELAY_UPLOAD_COUNT);
        assertTrue(!CyberConfig.IS_ABLE_UPDELAY && !CyberConfig.IS_ABLE_UPRUNNING && !CyberConfig.IS_ABLE_UPSTATIS);

        List<com.cloud.queue.bean.CyberEdgeBean.DataBean.EdgeListBean> edges = CyberSDK.getInstance().getEdgeList();
        assertEquals(1, edges.get(0).getEdgeID());
        assertEquals(1000, edges.get(1).getPing_value());
        // The RTT upload must carry the user, edge id 1 and the value 1000.
        String rtt = server.take("/queueservice/v1/openapi/setTermNetAbility");
        assertTrue(rtt, rtt.contains("\"UserCode\":\"user1\"") && rtt.contains("\"EdgeID\":1") && rtt.contains("\"Rtt\":1000"));

        // A second init with the same arguments is answered with 533 and the already-initialized
        // message.
        CyberSDK.getInstance().initCyberSDK(app, server.url(), CyberConstants.CYBER_TERMINALTYPE_TV_UDP_H264, "t1", listener);
        await(() -> has("533:SDK已初始化"));
    }

    @Test
    public void initOverOkHttpFinishesWithoutAnEarlierQueue() throws Exception {
        // Clearing CyberQueue's static instance by reflection checks that init over OkHttp doesn't
        // rely on a queue created by an earlier test.
        java.lang.reflect.Field queue = CyberQueue.class.getDeclaredField("mCyberQueue");
        queue.setAccessible(true);
        queue.set(null, null);
        UrlHttpUtil.USE_OKHTTP = true;
        CyberSDK.getInstance().initCyberSDK(app, server.url(), CyberConstants.CYBER_TERMINALTYPE_TV_UDP_H265, "t1", listener);
        await(() -> has("536") && has("533"));
        // Success here means 537, 536 and 533 arrive with no 534 failure.
        assertTrue(codes.toString(), has("537") && !has("534"));
    }

    @Test
    public void badUrlFailsAndHevcEncoderDoesNotKeepH265() {
        // A registered HEVC encoder must not count as H265 support, so the terminal type falls
        // back to its H264 form.
        DecoderUtilsTest.addCodec("c2.vendor.hevc.encoder", true);
        // An ftp base url is rejected with a 534 message that starts with base_url.
        CyberSDK.getInstance().initCyberSDK(app, "ftp://127.0.0.1", CyberConstants.CYBER_TERMINALTYPE_MOBILE_UDP_H265, "", listener);
        await(() -> has("534:base_url"));
        assertEquals(CyberConstants.CYBER_TERMINALTYPE_MOBILE_UDP_H264, CyberConfig.NOW_TERMINAL_TYPE);
    }

    @Test
    public void missingGdsRetriesWithItsCount() throws Exception {
        // GDS_URL is static, so it is cleared to keep a value from an earlier test from satisfying
        // init.
        CyberConfig.GDS_URL = "";
        // The list has only smagent, in lower case, and no gds entry, so init reports 534 with
        // failure count 1 and never 537.
        server.reply("/configservice/v1/openapi/serviceAddrs", "{\"ResultCode\":0,\"Data\":["
                + "{\"ServiceName\":\"smagent\",\"BaseUrl\":\"" + server.url() + "\"}]}");
        CyberSDK.getInstance().initCyberSDK(app, server.url(), CyberConstants.CYBER_TERMINALTYPE_TV, "", listener);
        await(() -> has("534:初始化失败,失败次数:1"));
        assertTrue(codes.toString(), !has("537"));
    }

    @Test
    public void configThatIsNotJsonIsAskedForAgain() throws Exception {
        String config = "/configservice/v1/openapi/loadSDKConfig";
        // A config body that isn't JSON doesn't stop init: 537 still arrives and the config is
        // requested again later.
        server.reply(config, "<html>");
        CyberSDK.getInstance().initCyberSDK(app, server.url(), CyberConstants.CYBER_TERMINALTYPE_TV, "", listener);
        await(() -> has("537"));
        server.take(config);
        String again = null;
        for (int i = 0; i < 50 && again == null; i++) {
            // Advances the main looper's clock by 5 s per round, up to 50 rounds, so a scheduled
            // retry fires without real waiting; poll gives each round 200 ms for the request to
            // arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            again = server.poll(config, 200);
        }
        assertNotNull(again);
    }

    @Test
    public void offlineInitWaitsReportsBusyAndStopsAtUnInit() throws Exception {
        // Offline, init records its base url and then waits without sending any request.
        LocalServer.setNetworkConnected(false);
        CyberSDK.getInstance().initCyberSDK(app, server.url(), CyberConstants.CYBER_TERMINALTYPE_TV, "", listener);
        await(() -> server.url().equals(CyberConfig.SDK_INIT_BASE_URL));
        // A second init while the first waits is refused with "init is Running", and the code
        // arrives through the first call's listener since this call passes null.
        CyberSDK.getInstance().initCyberSDK(app, server.url(), CyberConstants.CYBER_TERMINALTYPE_TV, "", null);
        await(() -> has("534:init is Running"));
        // No address request within 1.5 s shows the waiting init stays idle.
        assertNull(server.poll("/configservice/v1/openapi/serviceAddrs", 1500));

        // After unInit, restoring the network must not wake the old init: no address request
        // within 2 s.
        CyberSDK.getInstance().unInit();
        LocalServer.setNetworkConnected(true);
        assertNull(server.poll("/configservice/v1/openapi/serviceAddrs", 2000));
    }

    @Test
    public void requestAppInfoGivesTheAppCodeOrAFailureCode() throws Exception {
        // Set directly because this test never runs init.
        CyberConfig.SMAGENT_BASE_URL = server.url();
        String path = "/CyberOpenPlatform/RunTimeAPI/GetAppInfo";
        server.reply(path, "{\"ResultCode\":0,\"Data\":{\"AppCode\":\"com.game\",\"NeedSdkTransHandle\":true}}");
        assertEquals("ok:com.game", appInfo("app1", CyberConstants.CYBER_TERMINALTYPE_TV));
        assertTrue(server.take(path).contains("\"appID\":\"app1\""));

        // Codes expected here: -1 for an empty app id, -3 for an H265 terminal type or when
        // NeedSdkTransHandle is false, the server's ResultCode when it isn't 0, and -2 when the
        // body is not JSON or is empty.
        assertEquals("fail:-1", appInfo("", CyberConstants.CYBER_TERMINALTYPE_TV));
        assertEquals("fail:-3", appInfo("app1", CyberConstants.CYBER_TERMINALTYPE_MOBILE_UDP_H265));
        server.reply(path, "{\"ResultCode\":0,\"Data\":{\"AppCode\":\"com.game\",\"NeedSdkTransHandle\":false}}");
        assertEquals("fail:-3", appInfo("app1", CyberConstants.CYBER_TERMINALTYPE_TV));
        server.reply(path, "{\"ResultCode\":1002,\"Description\":\"no app\"}");
        assertEquals("fail:1002", appInfo("app1", CyberConstants.CYBER_TERMINALTYPE_TV));
        for (String body : new String[]{"<html>", ""}) {
            server.reply(path, body);
            assertEquals("fail:-2", appInfo("app1", CyberConstants.CYBER_TERMINALTYPE_TV));
        }
    }

    /**
     * Blocks until requestAppInfo reports, returning ok: with the AppCode or fail: with the code.
     */
    private String appInfo(String appId, long type) {
        LocalServer.Result result = new LocalServer.Result();
        CyberSDK.getInstance().requestAppInfo(appId, type, result);
        return result.get();
    }

    @Test
    public void updateTerminalTypeFallsBackWithoutH265AndFollowsThePrefix() {
        // Without H265 support an H265 type becomes its H264 counterpart with the same TV or VR
        // prefix, and ISRUNTV follows the TV prefix.
        CyberConfig.SUPPORT_H265 = false;
        CyberSDK.getInstance().updateTerminalType(CyberConstants.CYBER_TERMINALTYPE_TV_UDP_H265);
        assertEquals(CyberConstants.CYBER_TERMINALTYPE_TV_UDP_H264, CyberConfig.NOW_TERMINAL_TYPE);
        assertTrue(CyberConfig.ISRUNTV);
        CyberSDK.getInstance().updateTerminalType(CyberConstants.CYBER_TERMINALTYPE_VR_UDP_H265);
        assertEquals(CyberConstants.CYBER_TERMINALTYPE_VR_UDP_H264, CyberConfig.NOW_TERMINAL_TYPE);

        // With H265 supported the requested type is kept as given.
        CyberConfig.SUPPORT_H265 = true;
        CyberSDK.getInstance().updateTerminalType(CyberConstants.CYBER_TERMINALTYPE_MOBILE_UDP_H265);
        assertEquals(CyberConstants.CYBER_TERMINALTYPE_MOBILE_UDP_H265, CyberConfig.NOW_TERMINAL_TYPE);
        assertTrue(!CyberConfig.ISRUNTV);
    }
}
