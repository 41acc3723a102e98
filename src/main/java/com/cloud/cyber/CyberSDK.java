/*
 * Initializes a client SDK held as one shared instance, with most settings stored in static fields
 * of CyberConfig. initCyberSDK stores the application, tenant and terminal type, then a worker
 * task probes H.265 decoding and posts to the service-address endpoint under the given base URL. A
 * good reply fills the service URLs, tells the listener, asks CyberQueue for its config, and
 * starts a loop that refreshes the edge list every CyberConfig.PING_INTERVAL. Each failed attempt
 * is retried after five seconds through a main-looper Handler, and without a network a worker
 * polls once a second until one appears. The isInitRunning flag gates this whole chain, and unInit
 * clears it along with the stored URLs and the instance.
 */
package com.cloud.cyber;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.cloud.cyber.utils.CyberLogUtil;
import com.cloud.cyber.utils.DecoderUtils;
import com.cloud.queue.CyberEdgeUtil;
import com.cloud.queue.CyberQueue;
import com.cloud.queue.bean.CyberAppBean;
import com.cloud.queue.bean.CyberEdgeBean;
import com.cloud.queue.bean.ServiceAddrsBean;
import com.caltetix.CyberConfig;
import com.caltetix.CyberConstants;
import com.caltetix.network.CallBackUtil;
import com.caltetix.network.CyberThreadUtils;
import com.caltetix.network.UrlHttpUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CyberSDK {
    private static final String TAG = "CyberSDK";
    //构造方法私有化
    private static CyberSDK mInstance;

    /**
     * Creates the instance on the first call. After unInit sets mInstance to null, the next call
     * builds a fresh object whose fields start from their defaults again.
     */
    public static CyberSDK getInstance() {
        if (mInstance == null) {
            mInstance = new CyberSDK();
        }
        return mInstance;
    }

    /**
     * Counts failed attempts. retryInit increments it and puts it in its failure message, and the
     * service-address failure path adds its own error text only once this exceeds 3.
     */
    private int reTryCount;
    private String mUserCode;
    /**
     * Set by setInitListener, or from initCyberSDK's callback once that call's worker task runs.
     * unInit clears it.
     */
    private CyberSDKInitCallBack mListener;
    /**
     * Appended to CyberConfig.SDK_INIT_BASE_URL in cyberInit.
     */
    private final String serviceAddrsUrl = "/configservice/v1/openapi/serviceAddrs";
    /**
     * Appended to CyberConfig.SMAGENT_BASE_URL in requestAppInfo.
     */
    private final String getAppInfoUrl = "/CyberOpenPlatform/RunTimeAPI/GetAppInfo";
    /**
     * False while an edge-list request is waiting for an answer. updateCyberEdge clears it and
     * both of its callbacks set it again, so the refresh loop skips a tick rather than start an
     * overlapping request.
     */
    private boolean isAllowEdge = false;
    /**
     * Non-null once the refresh loop has started. startEdgeThread checks it, so repeated
     * successful inits start only one loop.
     */
    private ZoneThread zoneThread;

    /**
     * Also issues one immediate update, because the loop sleeps a full PING_INTERVAL before its
     * first request.
     */
    private void startEdgeThread() {
        if (zoneThread == null) {
            zoneThread = new ZoneThread();
            zoneThread.start();
            updateCyberEdge();
        }
    }

    /**
     * 分前端刷新线程，按PING_INTERVAL周期更新分前端列表，直到被停止
     */
    private class ZoneThread {
        /**
         * stop() clears this, but the loop only sees it after the current sleep ends and any
         * update for that tick has been issued.
         */
        private boolean isRun;
        Runnable run = new Runnable() {
            public void run() {
                CyberLogUtil.i(TAG, "当前分前端更新线程开始运行 线程名：" + Thread.currentThread().getName());
                while (isRun) {
                    try {
                        // Sleeping before each update spaces the requests one interval apart. An
                        // interrupt is only logged, and the loop goes on.
                        Thread.sleep(CyberConfig.PING_INTERVAL);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!isAllowEdge) {
                        CyberLogUtil.e(TAG, "now don't allow retry update edgeList");
                        continue;
                    }
                    updateCyberEdge();
                }
            }
        };

        private void start() {
            isRun = true;
            // Hands the loop to CyberThreadUtils.executeTask, the same helper the init tasks use,
            // so it runs off the caller's thread.
            CyberThreadUtils.executeTask(run);
        }

        private void stop() {
            isRun = false;
        }
    }

    /**
     * Called from more than one thread: the init worker's URL check and the main-looper retry of
     * cyberInit both invoke it.
     */
    public interface CyberSDKInitCallBack {
        /**
         * 533:SDK重复初始化
         * 534:初始化失败
         * 536:更新边缘服务列表成功
         * 537:配置服务加载成功
         */
        void receiveMsg(int code, String msg);
    }

    private boolean isInitKeyMap = false;
    /**
     * Logs the SDK version and device build details once for each new instance.
     */
    private CyberSDK() {
        Log.i("Log", "SDK 初始化 版本号:" + CyberConstants.CYBER_SDK_VERSION);
        Log.i("Log", "PhoneVersion:" + Build.VERSION.SDK_INT + ";MODEL:" + Build.MODEL + ";PRODUCT:" + Build.PRODUCT);
    }

    /**
     * Passes an empty tenant ID, which the full overload ignores, and no callback.
     */
    public void initCyberSDK(Application application, String base_url, int mTerminalType) {
        initCyberSDK(application, base_url, mTerminalType, "", null);
    }

    public void initCyberSDK(Application application, String base_url, int mTerminalType, String mTenantID) {
        initCyberSDK(application, base_url, mTerminalType, mTenantID, null);
    }

    /**
     * Does the quick setup on the caller's thread and the network work on a worker task, and
     * returns before any result. A null application returns at once, without setting the busy flag
     * or telling any listener.
     */
    public void initCyberSDK(Application application, String base_url, int mTerminalType, String mTenantID, CyberSDKInitCallBack callBack) {
        Log.i(TAG, "initCyberSDK");
        // Reset before the busy check, so even a refused call restarts the count used by a retry
        // chain that is already running.
        reTryCount = 0;
        // Stored before the null check, so passing null also clears the earlier application in
        // CyberConfig.
        CyberConfig.cyberApplication = application;
        if (!TextUtils.isEmpty(mTenantID)) {
            CyberConfig.TENANTID = mTenantID;
        }
        if (CyberConfig.cyberApplication == null) {
            Log.e(TAG, "未获取到上下文");
            return;
        }
        // This is the display scale factor, for example 2.0 on a 320 dpi screen.
        CyberConfig.SCREEN_DPI = application.getResources().getDisplayMetrics().density;
        CyberLogUtil.i(TAG, "dpi" + application.getResources().getDisplayMetrics().density);
        // This check and the flag run on the caller's thread, so a second call right after is
        // refused. The new callback is only stored inside initRunnable, so a busy report goes to
        // the listener already set.
        if (isInitRunning) {
            CyberLogUtil.e(TAG, "init is Running");
            if (mListener != null) {
                mListener.receiveMsg(CyberConstants.INIT_SDK_FAIL, "init is Running");
            }
            return;
        }
        isInitRunning = true;
        initKeyMap();
        Runnable initRunnable = new Runnable() {
            @Override
            public void run() {
                CyberLogUtil.i(TAG, "进行初始化操作");
                // Probes decoders before updateTerminalType runs, so that call sees the current
                // SUPPORT_H265 when it picks the H.265 fallback.
                DecoderUtils.decoderSupport();
                if (DecoderUtils.isH265DecoderSupport()) {
                    CyberConfig.SUPPORT_H265 = true;
                } else {
                    CyberLogUtil.i(TAG, "now device not support h265 decoder");
                    CyberConfig.SUPPORT_H265 = false;
                }
                updateTerminalType(mTerminalType);
                // Reads the device's ANDROID_ID through the application's ContentResolver.
                CyberConfig.DEVICE_ID = android.provider.Settings.Secure.getString(
                        CyberConfig.cyberApplication.getContentResolver(), Settings.Secure.ANDROID_ID);
                mListener = callBack;
                if (!TextUtils.isEmpty(base_url) && CyberConfig.cyberApplication != null && base_url.toLowerCase().startsWith("http")) {
                    // Kept only for a valid http(s) URL. cyberInit and the network wait loop stop
                    // as soon as it is cleared.
                    isInitRunning = true;
                    CyberConfig.SDK_INIT_BASE_URL = base_url;
                    // With a network up, cyberInit runs on this same worker. Otherwise sdkInit is
                    // queued to wait for one.
                    if (isNetworkConnected(CyberConfig.cyberApplication)) {
                        cyberInit();
                    } else {
                        CyberThreadUtils.executeTask(sdkInit);
                    }
                } else {
                    if (mListener != null) {
                        mListener.receiveMsg(CyberConstants.INIT_SDK_FAIL,
                                "base_url 为null or application is null or url format error:" + base_url);
                    }
                    CyberLogUtil.e(TAG, "base_url 为null or application is null or url format error:" + base_url);
                    // Cleared so that a later initCyberSDK call is not refused as busy.
                    isInitRunning = false;
                    return;
                }
            }
        };
        // Results arrive only through the listener after this returns.
        CyberThreadUtils.executeTask(initRunnable);
    }
    private void initKeyMap() {
    }

    /**
     * Null or empty IDs are ignored and the previous CyberConfig.TENANTID stays. A new value is
     * sent as EnvCode on the next cyberInit request.
     */
    public void updateTenantID(String TenantID) {
        if (TextUtils.isEmpty(TenantID)) {
            CyberLogUtil.e(TAG, "updateTenantID error  : null");
            return;
        }
        CyberConfig.TENANTID = TenantID;
    }

    /**
     * Stores the type, then swaps each of the three UDP H.265 types for its H.264 counterpart when
     * SUPPORT_H265 is false. A direct call made before the decoder probe uses whatever
     * SUPPORT_H265 holds at that moment.
     */
    public void updateTerminalType(int mTerminalType) {
        CyberConfig.NOW_TERMINAL_TYPE = mTerminalType;
        // Hex text of the type as passed in, taken before any swap. For example, 0x2301 gives
        // "2301", so ISRUNTV below becomes false, while 0x1201 gives "1201" and true.
        String result = Integer.toHexString(mTerminalType);
        //不支持h265切换为h264窗口
        if (CyberConfig.NOW_TERMINAL_TYPE == CyberConstants.CYBER_TERMINALTYPE_MOBILE_UDP_H265 && !CyberConfig.SUPPORT_H265) {
            CyberLogUtil.e(TAG, "当前设备不支持h265解码，切换为手机h264终端");
            CyberConfig.NOW_TERMINAL_TYPE = CyberConstants.CYBER_TERMINALTYPE_MOBILE_UDP_H264;
        }else if (CyberConfig.NOW_TERMINAL_TYPE == CyberConstants.CYBER_TERMINALTYPE_TV_UDP_H265 && !CyberConfig.SUPPORT_H265) {
            CyberLogUtil.e(TAG, "当前设备不支持h265解码，切换为TVh264终端");
            CyberConfig.NOW_TERMINAL_TYPE = CyberConstants.CYBER_TERMINALTYPE_TV_UDP_H264;
        }else if (CyberConfig.NOW_TERMINAL_TYPE == CyberConstants.CYBER_TERMINALTYPE_VR_UDP_H265 && !CyberConfig.SUPPORT_H265) {
            CyberLogUtil.e(TAG, "当前设备不支持h265解码，切换为VRh264终端");
            CyberConfig.NOW_TERMINAL_TYPE = CyberConstants.CYBER_TERMINALTYPE_VR_UDP_H264;
        }
        if (result.startsWith("23")) {
            CyberConfig.ISRUNTV = false;
        } else {
            CyberConfig.ISRUNTV = true;
        }
        CyberLogUtil.i(TAG, "当前设备终端类型:" + Integer.toHexString((int) CyberConfig.NOW_TERMINAL_TYPE));
    }

    /**
     * Sent as userID by requestAppInfo when non-empty. Null or empty leaves that field out of the
     * request.
     */
    public void updateUserID(String user) {
        mUserCode = user;
    }

    //sdk初始化回调
    public CyberSDKInitCallBack sdkInitCallBack() {
        // May return null. updateCyberEdge reads it through the singleton each time it reports.
        return mListener;
    }

    public void setLogLevel(int logLevel) {
        // Only the five CyberLogUtil level constants are accepted. Any other value is logged, and
        // LOG_LEVEL keeps its old value.
        if (logLevel == CyberLogUtil.VERBOSE || logLevel == CyberLogUtil.ERROR || logLevel == CyberLogUtil.DEBUG || logLevel == CyberLogUtil.INFO || logLevel == CyberLogUtil.NONE) {
            CyberConfig.LOG_LEVEL = logLevel;
        } else {
            CyberLogUtil.e(TAG, "未找到对应的log级别:" + logLevel);
        }
    }

    /**
     * 更新分前端列表
     */
    private void updateCyberEdge() {
        // Runs once from startEdgeThread and then on each loop tick that isAllowEdge permits. The
        // URL is built from SDK_INIT_BASE_URL at the time of the call.
        CyberLogUtil.i(TAG, "start update edge");
        isAllowEdge = false;
        CyberEdgeUtil.getInstance().initCyberEdge(CyberConfig.SDK_INIT_BASE_URL + "/CyberOpenPlatform/RunTimeAPI/GetEdgeList", new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(int code, String msg) {
                CyberLogUtil.e(TAG, "(Edge更新失败)code:" + code + ";msg:" + msg);
                isAllowEdge = true;
            }

            @Override
            public void onResponse(String response) {
                isAllowEdge = true;
                // Only the exact text "success" counts. Any other reply still re-enables the loop,
                // but sends no message and leaves the queue's terminal network unchanged.
                if ("success".equals(response)) {
                    if (CyberSDK.getInstance().sdkInitCallBack() != null) {
                        CyberSDK.getInstance().sdkInitCallBack().receiveMsg(CyberConstants.UPDATE_EDGE_SUCCESS, "更新节点信息成功");
                    }
                    // The refreshed list goes to CyberQueue after the listener has been told.
                    CyberQueue.getInstance().setTerminalNet(CyberEdgeUtil.getInstance().getCyberEdgeList());
                }
            }
        });
    }

    /**
     * Polls connectivity every second. If isInitRunning is cleared, for example by unInit, it
     * exits without telling the listener. Once a network appears, it calls cyberInit on this same
     * worker.
     */
    private Runnable sdkInit = new Runnable() {
        @Override
        public void run() {
            CyberLogUtil.i(TAG, "等待网络接入进行Cyber初始化");
            while (!isNetworkConnected(CyberConfig.cyberApplication)) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!isInitRunning) {
                    Log.i(TAG, "sdk init stop");
                    return;
                }
            }
            CyberLogUtil.i(TAG, "网络接入，进行初始化");
            cyberInit();
        }
    };


    /**
     * Bound to the main looper, so every delayed cyberInit retry runs on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Sends the running count on each failure and schedules cyberInit again after 5000 ms, with no
     * upper limit. For example, after three failures the listener has seen counts 1, 2 and 3. The
     * chain ends when a request succeeds or when cyberInit finds isInitRunning cleared.
     */
    private void retryInit() {
        CyberLogUtil.i(TAG, "尝试从新进行SDK初始化;当前重试次数:" + reTryCount);
        reTryCount++;
        if (mListener != null) {
            mListener.receiveMsg(CyberConstants.INIT_SDK_FAIL, "初始化失败,失败次数:" + reTryCount);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cyberInit();
            }
        }, 1000 * 5);
    }

    /**
     * Takes effect at once, but a pending initCyberSDK worker overwrites it with that call's
     * callback, even when that callback is null.
     */
    public void setInitListener(CyberSDKInitCallBack cyberListener) {
        CyberLogUtil.i(TAG, "setListener");
        this.mListener = cyberListener;
    }

    /**
     * Volatile because it is written on the caller's thread and read on worker tasks and on the
     * main thread. It is cleared on success, on the already-initialized path, on a bad URL and by
     * unInit.
     */
    private volatile boolean isInitRunning = false;
    /**
     * Every attempt comes through here: directly, after the network wait, and from retryInit. It
     * sends no request once isInitRunning is false.
     */
    private void cyberInit() {
        if (!isInitRunning) {
            Log.i(TAG, "sdk init stop");
            return;
        }
        // Both flags must be true to stop early. This class only ever sets SDK_INIT_SUCCESS to
        // true, so while CONFIG_INIT_SUCCESS is false a repeated init fetches the addresses again.
        if (CyberConfig.SDK_INIT_SUCCESS && CyberConfig.CONFIG_INIT_SUCCESS) {
            CyberLogUtil.e(TAG, "SDK is Initialized");
            if (mListener != null) {
                mListener.receiveMsg(CyberConstants.INIT_SDK_SUCCESS, "SDK已初始化,请勿重复初始化");
            }
            isInitRunning = false;
            return;
        }
        CyberLogUtil.i(TAG, "cyberInit()");
        Map<String, String> map = new HashMap<>();
        // EnvCode is added only when a tenant is set, so without one the body is "{}".
        if (!TextUtils.isEmpty(CyberConfig.TENANTID)) {
            map.put("EnvCode", CyberConfig.TENANTID);
        }
        String json = new Gson().toJson(map);
        UrlHttpUtil.postJson(CyberConfig.SDK_INIT_BASE_URL + serviceAddrsUrl, json, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(int code, String msg) {
                String error = "SDK初始化失败url:" + CyberConfig.SDK_INIT_BASE_URL + "/" + serviceAddrsUrl + "code:" + code + ";msg:" + msg;
                CyberLogUtil.e(TAG, error);
                // The error text itself is reported only after more than three retries. retryInit
                // below still sends its count message on every failure.
                if (mListener != null && reTryCount > 3) {
                    mListener.receiveMsg(CyberConstants.INIT_SDK_FAIL, error);
                }
                retryInit();
            }

            @Override
            public void onResponse(String response) {
                String str = "CyberInit:" + serviceAddrsUrl + "获得结果成功:" + response;
                CyberLogUtil.i(TAG, str);
                ServiceAddrsBean bean = null;
                try {
                    bean = new Gson().fromJson(response, ServiceAddrsBean.class);
                    // A non-zero resultCode is a server-side failure and is retried just like a
                    // transport error.
                    if (bean.getResultCode() == 0) {
                        if (bean.getData() == null || bean.getData().size() == 0) {
                            CyberLogUtil.e(TAG, "Cyber初始化失败url:" + serviceAddrsUrl + "未获取到服务地址信息");
                            retryInit();
                            return;
                        }
                        CyberLogUtil.i(TAG, "Cyber服务地址成功");
                        // Service names are matched case-insensitively, and later entries with the
                        // same name overwrite earlier ones. NET_TYPE takes the last non-empty
                        // value among the smagent, queueservice and gds entries. Names not listed
                        // here are ignored.
                        for (int i = 0; i < bean.getData().size(); i++) {
                            if ("smagent".equals(bean.getData().get(i).getServiceName().toLowerCase())) {
                                CyberConfig.SMAGENT_BASE_URL = bean.getData().get(i).getBaseUrl();
                                if (!TextUtils.isEmpty(bean.getData().get(i).getNetType())) {
                                    CyberConfig.NET_TYPE = bean.getData().get(i).getNetType();
                                }
                            } else if ("queueservice".equals(bean.getData().get(i).getServiceName().toLowerCase())) {
                                CyberConfig.QUEUE_BASE_URL = bean.getData().get(i).getBaseUrl();
                                if (!TextUtils.isEmpty(bean.getData().get(i).getNetType())) {
                                    CyberConfig.NET_TYPE = bean.getData().get(i).getNetType();
                                }
                            } else if ("gds".equals(bean.getData().get(i).getServiceName().toLowerCase())) {
                                CyberConfig.GDS_URL = bean.getData().get(i).getBaseUrl();
                                if (!TextUtils.isEmpty(bean.getData().get(i).getNetType())) {
                                    CyberConfig.NET_TYPE = bean.getData().get(i).getNetType();
                                }
                            } else if ("h5virhid".equals(bean.getData().get(i).getServiceName().toLowerCase())) {
                                CyberConfig.H5_VIRTUAL_URL = bean.getData().get(i).getBaseUrl();
                            } else if ("logservice".equals(bean.getData().get(i).getServiceName().toLowerCase())) {
                                CyberConfig.LOGSERVICE_URL = bean.getData().get(i).getBaseUrl();
                            }
                        }
                        // Only smagent and gds are required. These checks read CyberConfig, which
                        // this method does not clear first, so a value left from an earlier reply
                        // also passes.
                        if (TextUtils.isEmpty(CyberConfig.SMAGENT_BASE_URL)) {
                            CyberLogUtil.e(TAG, "CyberSDK初始化失败url:" + serviceAddrsUrl + "未获取到smAgent服务地址信息");
                            retryInit();
                            return;
                        }
                        if (TextUtils.isEmpty(CyberConfig.GDS_URL)) {
                            CyberLogUtil.e(TAG, "CyberSDK初始化失败url:" + serviceAddrsUrl + "未获取到gds服务地址信息");
                            retryInit();
                            return;
                        }
                        if (mListener != null) {
                            mListener.receiveMsg(CyberConstants.INIT_CONFIG_SUCCESS, "sdk config service load success");
                        }
                        // The busy flag is cleared only after the success flag is set and the edge
                        // loop has started, so no second init is accepted during this setup.
                        CyberConfig.SDK_INIT_SUCCESS = true;
                        CyberQueue.getInstance().getSDKConfig();
                        startEdgeThread();
                        isInitRunning = false;
                    } else {
                        CyberLogUtil.e(TAG, "SDK初始化失败url:" + serviceAddrsUrl + "code:" + bean.getResultCode() + ";msg:" + bean.getDescription());
                        retryInit();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    CyberLogUtil.e(TAG, "Cyber初始化失败url:" + serviceAddrsUrl + ";数据解析异常:" + ex.getMessage() + ";result:" + response);
                    retryInit();
                    return;
                }
            }
        });
    }

    /**
     * 释放sdk资源
     */
    public void unInit() {
        // Stops the edge loop, which ends after its current sleep, and drops the listener and the
        // instance. It resets the base, queue and log URLs, the edge list and both success flags.
        // Clearing isInitRunning also halts a pending network wait or retry at its next check.
        // SMAGENT_BASE_URL and GDS_URL keep their values.
        CyberLogUtil.i(TAG, "unInit CyberSDK enter");
        if (zoneThread != null) {
            zoneThread.stop();
            zoneThread = null;
        }
        mListener = null;
        mInstance = null;
        CyberConfig.EdgeList = null;
        CyberConfig.SDK_INIT_BASE_URL = "";
        CyberConfig.QUEUE_BASE_URL = "";
        CyberConfig.LOGSERVICE_URL = "";
        CyberConfig.CONFIG_INIT_SUCCESS = false;
        CyberConfig.SDK_INIT_SUCCESS = false;
        isInitRunning = false;
        CyberLogUtil.i(TAG, "unInit CyberSDK leave");
    }

    /**
     * 设置Https的publickey
     */
    public void setHttpsPublicKey(String publicKey) {
        // Kept in a static field of UrlHttpUtil, so unInit does not clear it.
        CyberLogUtil.i(TAG, "https public key:" + publicKey);
        UrlHttpUtil.PUBLIC_KEY_HTTPS = publicKey;
    }

    /**
     * Checks run in this order: empty app code gives -1, a mobile terminal type gives -3, and a
     * missing SMAGENT_BASE_URL gives -1. Each one reports through the callback and sends no
     * request. The mTerminalType argument is used only for that check.
     */
    public void requestAppInfo(String app_code, long mTerminalType, final CallBackUtil.CallBackString callBack) {
        CyberLogUtil.i(TAG, "获取app信息：" + app_code);
        if (TextUtils.isEmpty(app_code)) {
            CyberLogUtil.e(TAG, "appid 为null");
            callBack.onFailure(-1, "app_id为null");
            return;
        }
        if (mTerminalType == CyberConstants.CYBER_TERMINALTYPE_MOBILE || mTerminalType == CyberConstants.CYBER_TERMINALTYPE_MOBILE_UDP_H264 || mTerminalType == CyberConstants.CYBER_TERMINALTYPE_MOBILE_UDP_H265) {
            CyberLogUtil.e(TAG, "手机设备不支持手柄转触屏");
            callBack.onFailure(-3, "手机设备不支持手柄转触屏");
            return;
        }
        if (TextUtils.isEmpty(CyberConfig.SMAGENT_BASE_URL)) {
            CyberLogUtil.e(TAG, "SMAGENT_BASE_URL 为null");
            callBack.onFailure(-1, "SMAGENT_BASE_URL为null");
            return;
        }
        Map<String, String> all = new HashMap<>();
        // The body carries CyberConfig.NOW_TERMINAL_TYPE, not the argument, as decimal text. For
        // example, 0x2301 becomes "8961".
        all.put("termTypeID", (CyberConfig.NOW_TERMINAL_TYPE + ""));
        all.put("appID", app_code);
        if (!TextUtils.isEmpty(mUserCode)) {
            all.put("userID", mUserCode);
        }
        String json = new Gson().toJson(all);
        UrlHttpUtil.postJson(CyberConfig.SMAGENT_BASE_URL + getAppInfoUrl, json, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(int errorCode, String msg) {
                CyberLogUtil.e(TAG, "cyberApp info error:" + errorCode + ";msg:" + msg);
                callBack.onFailure(errorCode, msg);
            }

            @Override
            public void onResponse(String response) {
                CyberLogUtil.i(TAG, "appinfo:" + response);
                // Outcomes: a non-zero resultCode passes the server's code and description
                // through. Missing data or app code gives -1, an app that does not need SDK
                // handling gives -3, and bad JSON gives -2.
                try {
                    CyberAppBean bean = new Gson().fromJson(response, CyberAppBean.class);
                    // an empty body gives no bean
                    if (bean == null) {
                        callBack.onFailure(-2, "json解析失败:" + response);
                        return;
                    }
                    if (bean.getResultCode() == 0) {
                        if (bean.getData() != null) {
                            if (bean.getData().isNeedSdkTransHandle()) {
                                if (!TextUtils.isEmpty(bean.getData().getAppCode())) {
                                    CyberLogUtil.i(TAG, "获取到游戏包名:" + bean.getData().getAppCode());
                                    callBack.onResponse(bean.getData().getAppCode());
                                } else {
                                    callBack.onFailure(-1, "未获取到对应包名");
                                }
                            } else {
                                callBack.onFailure(-3, "此应用不支持手柄转触屏");
                            }
                        } else {
                            callBack.onFailure(-1, "未获取到getData()数据");
                        }
                    } else {
                        callBack.onFailure(bean.getResultCode(), bean.getDescription());
                    }
                } catch (JsonSyntaxException ex) {
                    ex.printStackTrace();
                    callBack.onFailure(-2, "json解析失败:" + ex.getMessage());
                }
            }
        });
    }

    public boolean setReceiveFrameTimeOut(int time) {
        // Accepts 30 to 100 inclusive. For example, 30 and 100 are stored, while 29 and 101 return
        // false and leave RECEIVE_TIMEOUT unchanged.
        if (time < 30 || time > 100) {
            CyberLogUtil.e(TAG, "Cyber_setReceiveFrameTimeOut error : mCyberData == null || time < 30 || time >100  :" + time);
            return false;
        }
        CyberConfig.RECEIVE_TIMEOUT = time;
        return true;
    }

    /**
     * Returns false for a null context or when there is no active network. Otherwise it returns
     * the active network's isAvailable result.
     */
    private boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Like the other setters below, this only writes a CyberConfig static, and unInit does not
     * reset it.
     */
    public void setDebugMode(boolean mode) {
        CyberConfig.DEBUG_MODE = mode;
    }

    public void setStick2TouchUIPath(String path) {
        CyberConfig.STICK2TOUCH_VIEWPATH = path;
    }

    /**
     * 获取该设备支持的极限FPS
     */
    public int getDeviceMaxFrame() {
        // Returns whatever CyberConfig.FrameRate holds, since this class never writes it.
        return CyberConfig.FrameRate;
    }

    /**
     * 获取该设备支持的极限分辨率
     */
    public String getDeviceMaxScreen() {
        // Returns whatever CyberConfig.Resolution holds, since this class never writes it.
        return CyberConfig.Resolution;
    }

    /**
     * 设置是否使用低编码
     */
    public void setIsLowEncoder(boolean isLowEncoder) {
        CyberConfig.IS_LOW_ENCODER = isLowEncoder;
    }

    public List<CyberEdgeBean.DataBean.EdgeListBean> getEdgeList() {
        // Returns the CyberConfig field itself, which is null after unInit.
        return CyberConfig.EdgeList;
    }
    /**
     * 是否允许虚拟鼠标
     */
    public void setVirtualMouseAble(boolean isAble) {
        CyberConfig.VIRTUAL_MOUSE_ABLE = isAble;
    }
}
