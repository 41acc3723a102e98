/*
 * Fetches a list of edge nodes from a server, measures the ping to each node and keeps the list
 * sorted from fastest to slowest. initCyberEdge posts the network type and optional tenant ID as
 * JSON, stores the returned nodes and starts a measuring pass, and the public updatePingValue
 * starts the same pass on a list the caller supplies. A pass runs as a background task that
 * launches three Ping workers. The workers claim node positions through the shared counter
 * ping_index, write their results onto the node objects, and share results for repeated addresses
 * through pingSaveMap. When all workers are done, or 4 seconds have passed, the list is sorted and
 * published as CyberConfig.EdgeList.
 */
package com.cloud.queue;

import android.text.TextUtils;
import android.util.Log;

import com.cloud.cyber.utils.CyberLogUtil;
import com.cloud.queue.bean.CyberEdgeBean;
import com.caltetix.CyberConfig;
import com.caltetix.CyberUtils;
import com.caltetix.network.CallBackUtil;
import com.caltetix.network.CyberThreadUtils;
import com.caltetix.network.UrlHttpUtil;
import com.caltetix.utils.PingNet;
import com.caltetix.utils.PingNetEntity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CyberEdgeUtil {
    private String TAG = "CyberSDK";
    private static CyberEdgeUtil mInstance;
    private static String mEdgeUrl;
    /**
     * Holds the node list that every pass reads and sorts in place; getCyberEdgeList and
     * CyberConfig.EdgeList can hold this same object, while initCyberEdge swaps in a new one.
     */
    private List<CyberEdgeBean.DataBean.EdgeListBean> mEdgeList = new ArrayList<>();
    /**
     * Holds the next node position to hand out; it is reset to 0 for each pass, advanced only
     * through getNowPingIndex, and volatile so the waiting task sees the workers' progress.
     */
    private volatile int ping_index;
    /**
     * Maps a multi-line or quick ping address to the node that already holds its measured result,
     * so later nodes with the same address copy it; it is synchronized because the three workers
     * read and write it at the same time.
     */
    private Map<String, CyberEdgeBean.DataBean.EdgeListBean> pingSaveMap = Collections.synchronizedMap(new HashMap<>());

    /**
     * Creates the shared instance on the first call and returns that same instance on every later
     * call.
     */
    public static CyberEdgeUtil getInstance() {
        if (mInstance == null) {
            mInstance = new CyberEdgeUtil();
        }
        return mInstance;
    }

    private CyberEdgeUtil() {

    }

    /**
     * Returns the live list rather than a copy, so its order changes whenever a pass sorts it.
     */
    public List<CyberEdgeBean.DataBean.EdgeListBean> getCyberEdgeList() {
        return mEdgeList;
    }

    /**
     * The server answer decides which callback fires: a non-zero result code goes to onFailure
     * with the server's code and description, an empty or missing node list goes to onResponse
     * with a message, and a parse error goes to onFailure with 503. Only a good, non-empty list
     * starts a pass, and that pass reports through the same callback when sorting ends.
     */
    public void initCyberEdge(String edgeUrl,CallBackUtil.CallBackString callBackString) {
        mEdgeUrl=edgeUrl;
        Map<String, String> map = new HashMap<>();
        map.put("NetType", CyberConfig.NET_TYPE);
        // TenantID is sent only when it is set, while NetType is always sent.
        if (!TextUtils.isEmpty(CyberConfig.TENANTID)) {
            map.put("TenantID", CyberConfig.TENANTID);
        }
        String param = new Gson().toJson(map);
        UrlHttpUtil.postJson(mEdgeUrl, param, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(int code, String error) {
                if (callBackString!=null){
                    callBackString.onFailure(code,error);
                }
            }

            @Override
            public void onResponse(String response) {
                CyberLogUtil.i(TAG,"获取Edge结果:"+response);
                CyberEdgeBean cyberEdgeBean = null;
                try {
                    cyberEdgeBean = new Gson().fromJson(response, CyberEdgeBean.class);
                    if (cyberEdgeBean.getResultCode()==0){
                        // If the response has no data object, this call throws and the catch below
                        // reports it as 503.
                        if (cyberEdgeBean.getData().getEdgeList()==null
                                ||cyberEdgeBean.getData().getEdgeList().size()==0){
                            if (callBackString!=null){
                                callBackString.onResponse("未获取到节点信息");
                            }
                            return;
                        }
                        mEdgeList=cyberEdgeBean.getData().getEdgeList();
                        // Cleared so the nodes of the new list are pinged rather than copying
                        // results stored for the old list.
                        pingSaveMap.clear();
                        updatePingValue(callBackString);
                    }else {
                        if (callBackString!=null){
                            callBackString.onFailure(cyberEdgeBean.getResultCode(),cyberEdgeBean.getDescription());
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (callBackString!=null){
                        callBackString.onFailure(503,"Json解析异常:"+e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Lets a caller re-measure a given list; results are only logged, and callers read the sorted
     * order through getCyberEdgeList or CyberConfig.EdgeList once the pass ends.
     */
    public void updatePingValue(List<CyberEdgeBean.DataBean.EdgeListBean> edgeList) {
        // Refills the existing list rather than replacing it, so anyone already holding this list
        // sees the new nodes. The copy keeps them when this list itself is handed back.
        List<CyberEdgeBean.DataBean.EdgeListBean> nodes = new ArrayList<>(edgeList);
        mEdgeList.clear();
        mEdgeList.addAll(nodes);
        // Cleared so the nodes are measured again instead of reusing earlier results.
        pingSaveMap.clear();
        updatePingValue(new CallBackUtil.CallBackString() {

            @Override
            public void onFailure(int code, String error) {
                CyberLogUtil.e(TAG,"ping Error:"+error);
            }

            @Override
            public void onResponse(String response) {
                CyberLogUtil.e(TAG,"ping onResponse:"+response);
            }
        });
    }

    /**
     * Starts one measuring pass and returns at once. callBackString hears "success" after sorting;
     * if the pass throws, it hears a failure message, also through onResponse rather than
     * onFailure.
     */
    private void updatePingValue(CallBackUtil.CallBackString callBackString) {
        // Publishes the list before any measuring when nothing is set yet, so readers get the
        // unsorted nodes rather than null.
        if (CyberConfig.EdgeList == null) {
            CyberConfig.EdgeList = mEdgeList;
        }
        // Must be reset before the workers start, because they claim their positions from this
        // counter.
        ping_index = 0;
        Runnable ping = new Runnable() {
            @Override
            public void run() {
                CyberLogUtil.i(TAG,"开始 ping 节点");
                try {

                    CyberThreadUtils.executeTask(new Ping());
                    CyberThreadUtils.executeTask(new Ping());
                    CyberThreadUtils.executeTask(new Ping());
                    //等待所有 ping 线程结束，最多 4 秒
                    long startTime = System.currentTimeMillis();
                    // Each worker takes one position per node it handles, plus one final position
                    // past the end before it stops, so the counter reaches size + 3 once all three
                    // workers have finished. For example, with 5 nodes the wait ends when the
                    // counter reaches 8.
                    while (ping_index < mEdgeList.size() + 3
                            && System.currentTimeMillis() - startTime < 4000) {
                        Thread.sleep(10);
                    }
                    //最终ping结束以后，进行排序
                    Collections.sort(mEdgeList, new Comparator<CyberEdgeBean.DataBean.EdgeListBean>() {
                        @Override
                        public int compare(CyberEdgeBean.DataBean.EdgeListBean o1, CyberEdgeBean.DataBean.EdgeListBean o2) {
                            //从小到大排序
                            try {
                                // Nodes with equal ping keep their previous order, because
                                // Collections.sort is stable.
                                if (o1.getPing_value() > o2.getPing_value()) {
                                    return 1;
                                } else if (o1.getPing_value() < o2.getPing_value()) {
                                    return -1;
                                } else {
                                    return 0;
                                }
                            } catch (Exception e) {
                                CyberLogUtil.e(TAG, e.getMessage());
                                e.printStackTrace();
                            }
                            return 0;
                        }
                    });


                    for (CyberEdgeBean.DataBean.EdgeListBean bean : mEdgeList) {
                        CyberLogUtil.i(TAG, "EdgeInfo= " + bean.toString());
                    }
                    // Set on every pass, because the check at the start only assigns when the
                    // field is null, and initCyberEdge may have put a new list object in
                    // mEdgeList.
                    CyberConfig.EdgeList = mEdgeList;

                    if (callBackString != null) {
                        callBackString.onResponse("success");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callBackString != null) {
                        callBackString.onResponse("节点排序失败");
                    }
                }

            }
        };
        CyberThreadUtils.executeTask(ping);
    }


    /**
     * 依次取出节点并测量 ping 值
     */
    private class Ping implements Runnable {
        /**
         * Holds the position this worker claimed last; it is only meaningful within one turn of
         * the loop.
         */
        int i;

        @Override
        public void run() {
            CyberLogUtil.i(TAG, "ping thread start:" + Thread.currentThread().getName());
            // getNowPingIndex is synchronized, so no two workers get the same position; the loop
            // ends on the first position past the end of the list.
            while (mEdgeList != null && (i = getNowPingIndex()) < mEdgeList.size()) {

                if (CyberConfig.DEBUG_MODE)
                    CyberLogUtil.i(TAG, "now ping index = " + i + "; thread-name = " + Thread.currentThread().getName());

                CyberEdgeBean.DataBean.EdgeListBean bean = mEdgeList.get(i);
                CyberEdgeBean.DataBean.EdgeListBean saveBean = null;
                // Results go to this node object, as the list may be sorted after the 4 s wait
                // while the workers still run. Nodes sharing a multi-line or quick address reuse
                // the stored result instead of pinging again. The multi-line key is checked first,
                // matching how results are stored below.
                if (pingSaveMap.get(bean.getMultiNetPingAddr()) != null) {
                    saveBean = pingSaveMap.get(bean.getMultiNetPingAddr());
                    CyberLogUtil.i(TAG, "current edge multipingaddress has ping value");
                    bean.setPing_value(saveBean.getPing_value());
                    bean.setNetType(saveBean.getNetType());
                    bean.setTestTime(CyberUtils.nowTimeStamp2Data(""));
                    continue;
                } else if (pingSaveMap.get(bean.getNetQuickTestAddr()) != null) {
                    saveBean = pingSaveMap.get(bean.getNetQuickTestAddr());
                    CyberLogUtil.i(TAG, "current edge quickpingaddress has ping value");
                    bean.setPing_value(saveBean.getPing_value());
                    bean.setNetType(saveBean.getNetType());
                    bean.setTestTime(CyberUtils.nowTimeStamp2Data(""));
                    continue;
                }
                ///处理多线机房的逻辑
                try {
                    // A multi-line address is either a comma-separated list of type:address
                    // entries or a single type:address. Without a colon it is ignored, and the
                    // node's own quick address is pinged.
                    if (!TextUtils.isEmpty(bean.getMultiNetPingAddr())
                            && bean.getMultiNetPingAddr().contains(":")) {
                        if (bean.getMultiNetPingAddr().contains(",")) {
                            CyberLogUtil.i(TAG, "index:" + i + " 开始多线机房测试");
                            //1. 选出ping值最小的节点
                            String[] strs = bean.getMultiNetPingAddr().split(",");
                            String net_type = "";
                            String ping_ip = "";
                            int ping_value = -1;
                            // For example, "A:h1,B:h2" with pings of 40 and 25 ends with type B,
                            // address h2 and value 25. A failed ping counts as 1000 and still
                            // competes. ping_value stays -1 only when no entry has a part after
                            // its colon, or every ping is zero or less.
                            for (int j = 0; j < strs.length; j++) {
                                String[] strs1 = strs[j].split(":");
                                if (strs1.length > 1) {
                                    // The first valid entry serves as the fallback, so a node
                                    // whose pings all return zero or less still gets a type and an
                                    // address.
                                    if (TextUtils.isEmpty(net_type)) {
                                        net_type = strs1[0];
                                        ping_ip = strs1[1];
                                    }
                                    int ping = getPingValue(strs1[1]);
                                    CyberLogUtil.i(TAG, strs[j] + ";ping结果:" + ping);
                                    if (ping > 0 && (ping_value < 0 || ping < ping_value)) {
                                        ping_value = ping;
                                        net_type = strs1[0];
                                        ping_ip = strs1[1];
                                    }
                                }
                            }
                            bean.setNetType(net_type);
                            bean.setNetQuickTestAddr(ping_ip);
                            bean.setPing_value(ping_value);
                            CyberLogUtil.i(TAG, "最终选择机房：" + net_type + ":" + ping_ip + ";ping:" + ping_value + "ms");
                            // This path skips the test time and the pingSaveMap store below, so
                            // later nodes with the same multi-line address ping it again.
                            continue;
                        } else {
                            // For a single entry such as "A:h1", the type is always taken and the
                            // address only when a part follows the colon; the ping itself happens
                            // below.
                            String[] strs = bean.getMultiNetPingAddr().split(":");
                            bean.setNetType(strs[0]);
                            if (strs.length > 1) {
                                bean.setNetQuickTestAddr(strs[1]);
                            }

                        }
                    }
                } catch (Exception e) {
                    // A parse error is logged, and the node falls through to be pinged at whatever
                    // quick address it already has.
                    CyberLogUtil.e(TAG, "多线机房解析错误:" + Log.getStackTraceString(e));
                }

                //2. ping 单个地址
                bean.setTestTime(CyberUtils.nowTimeStamp2Data(""));
                // An empty address gets 1000, the same value as a failed ping, and is not stored
                // in pingSaveMap.
                if (TextUtils.isEmpty(bean.getNetQuickTestAddr())) {
                    //如果ping的网址是空
                    bean.setPing_value(1000);
                    continue;
                }
                int result = getPingValue(bean.getNetQuickTestAddr());
                CyberLogUtil.i(TAG, bean.getNetQuickTestAddr() + ";ping结果:" + result);
                bean.setPing_value(result);

                //3. 保存当前节点的ping值
                if (!TextUtils.isEmpty(bean.getMultiNetPingAddr())) {
                    // The node object itself is stored, so later nodes copy its ping value and
                    // type from it.
                    pingSaveMap.put(bean.getMultiNetPingAddr(), bean);
                } else if (!TextUtils.isEmpty(bean.getNetQuickTestAddr())) {
                    pingSaveMap.put(bean.getNetQuickTestAddr(), bean);
                }


            }
            CyberLogUtil.i(TAG, "ping thread end:" + Thread.currentThread().getName());
        }
    }

    /**
     * Returns the current position and advances the counter in one locked step. Every call moves
     * the counter, including a worker's last call past the end, and the wait loop relies on that
     * count.
     */
    private synchronized int getNowPingIndex() {
        int result = ping_index;
        ping_index++;
        Log.i(TAG, "ping_Index = " + ping_index + "; result=" + result);
        return result;
    }

    private int getPingValue(String ip) {
        //ping 单个地址，失败时返回 1000
        PingNetEntity entity = new PingNetEntity(ip, 1, 0, new StringBuffer());
        entity = PingNet.ping(entity);
        String value = entity.getPingTime();
        int result_int = 1000;
        if (TextUtils.isEmpty(value)) {
            return result_int;
        }
        // PingNet reports a time text such as "23.4 ms"; removing "ms" and the spaces and then
        // truncating gives 23. Unparsable text keeps the default of 1000.
        String result = value.replace("ms", "");
        result = result.replace(" ", "");
        try {
            result_int = (int) Float.parseFloat(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result_int;
    }
}
