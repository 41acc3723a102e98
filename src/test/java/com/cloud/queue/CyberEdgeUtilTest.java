/*
 * Checks CyberEdgeUtil, the singleton that pings edge nodes and ranks them, and its fetch of the
 * node list from a server. updatePingValue finishes after it returns. It refills the list that
 * getCyberEdgeList hands back and publishes that same object as CyberConfig.EdgeList, so the test
 * polls the shared list with await. initCyberEdge reports through a LocalServer.Result, whose text
 * shows either a failure code or a success message.
 */
package com.cloud.queue;

import static com.caltetix.LocalServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caltetix.CyberConfig;
import com.caltetix.LocalServer;
import com.cloud.queue.bean.CyberEdgeBean.DataBean.EdgeListBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CyberEdgeUtilTest {

    /**
     * Builds a node with only its ID and its two address fields set; both null and empty addresses
     * are used below.
     */
    private static EdgeListBean edge(int id, String quick, String multi) {
        EdgeListBean bean = new EdgeListBean();
        bean.setEdgeID(id);
        bean.setNetQuickTestAddr(quick);
        bean.setMultiNetPingAddr(multi);
        return bean;
    }

    @Test
    public void updatePingValueRanksTheNodesByPing() {
        List<EdgeListBean> list = new ArrayList<>();
        // Node 1 has no address to ping and node 2 a single quick-test address. Node 3 has only a
        // comma-separated list of "label:address" entries.
        list.add(edge(1, "", ""));
        list.add(edge(2, "127.0.0.1", ""));
        list.add(edge(3, null, "A:127.0.0.1,B:127.0.0.2"));
        CyberEdgeUtil.getInstance().updatePingValue(list);
        List<EdgeListBean> ranked = CyberEdgeUtil.getInstance().getCyberEdgeList();
        // Node 1 lands last once ranking is done, and the identity check makes sure the config
        // holds this very list.
        await(() -> ranked.get(2).getEdgeID() == 1 && CyberConfig.EdgeList == ranked);

        // A node without any address gets 1000 as its ping.
        assertEquals(1000, ranked.get(2).getPing_value());
        // Nodes 2 and 3 both ping the loopback host, so their order is not fixed.
        EdgeListBean multi = ranked.get(0).getEdgeID() == 3 ? ranked.get(0) : ranked.get(1);
        // Node 3 takes one of its multi-net addresses as its quick-test address and that entry's
        // label as its net type.
        assertTrue(multi.getNetQuickTestAddr().startsWith("127.0.0."));
        assertTrue("AB".contains(multi.getNetType()));
        assertTrue(ranked.get(0).getPing_value() < 1000 && ranked.get(1).getPing_value() < 1000);

        // measured again: the ranked list handed back keeps its nodes
        Collections.reverse(ranked);
        // The ranked list passed back in is the same object that gets refilled.
        CyberEdgeUtil.getInstance().updatePingValue(ranked);
        await(() -> ranked.size() == 3 && ranked.get(2).getEdgeID() == 1);
        // a node given anew is pinged, not handed the result kept for its address
        EdgeListBean again = edge(2, "127.0.0.1", "");
        again.setNetType("CU");
        CyberEdgeUtil.getInstance().updatePingValue(Arrays.asList(edge(1, "", ""), again));
        // The shared list now holds the new node object itself, first and ahead of the unreachable
        // node 1.
        await(() -> ranked.get(0) == again);
        // Having no multi-net entry, the new node keeps the net type set on it.
        assertEquals("CU", again.getNetType());
    }

    @Test
    public void initCyberEdgeReportsServerErrorsBadJsonAndAnEmptyList() throws Exception {
        try (LocalServer server = new LocalServer()) {
            String url = server.url() + "/edges";
            server.reply("/edges", "{\"ResultCode\":40,\"Description\":\"no tenant\"}");
            LocalServer.Result serverError = edges(url);
            // A non-zero ResultCode is passed on as the failure code, with the server's
            // Description as the message.
            assertEquals("fail:40", serverError.get());
            assertEquals("no tenant", serverError.message);
            server.reply("/edges", "[]");
            // A body that is not a JSON object fails with 503.
            assertEquals("fail:503", edges(url).get());
            server.reply("/edges", "{\"ResultCode\":0,\"Data\":{\"EdgeList\":[]}}");
            // A zero ResultCode with an empty EdgeList still succeeds, carrying a fixed message
            // instead of nodes.
            assertEquals("ok:未获取到节点信息", edges(url).get());
        }
    }

    private static LocalServer.Result edges(String url) {
        LocalServer.Result result = new LocalServer.Result();
        CyberEdgeUtil.getInstance().initCyberEdge(url, result);
        // Blocks until the call reports, so the caller can read message at once.
        result.get();
        return result;
    }
}
