/*
 * Client for a remote cloud-gaming queue service, plus its SDK configuration and terminal
 * decode-ability endpoints, kept as one shared instance. applyQueue, queryQueue and cancelQueue
 * check global config and arguments, post Gson-built JSON, and send every outcome through
 * queueCallBack. queueCallBack turns local failures into a JSON result, reports an action record
 * through CyberInfoService, then forwards the result to the registered CyberQueueCallBack.
 * applyQueue stores the user code in CyberConfig.CYBER_UID, which query, cancel, setTerminalNet
 * and initTerminalDecode later read, so it has to run first for those requests to carry a user.
 * getSDKConfig and initTerminalDecode write fetched values into CyberConfig statics, and
 * getSDKConfig reschedules itself on the main-looper handler until a reply with ResultCode 0
 * arrives.
 */
package com.cloud.queue;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cloud.cyber.CyberSDK;
import com.cloud.cyber.utils.CyberLogUtil;
import com.cloud.queue.bean.CyberBaseBean;
import com.cloud.queue.bean.CyberEdgeBean;
import com.cloud.queue.bean.CyberQueueBean;
import com.cloud.queue.bean.CyberResolutionBean;
import com.cloud.queue.bean.CyberSDKInfoBean;
import com.cloud.queue.bean.TerminalDecodeBean;
import com.cloud.queue.bean.TerminalNetSetBean;
import com.cloud.queue.callback.CyberQueueCallBack;
import com.cloud.queue.utils.CyberInfoService;
import com.caltetix.CyberConfig;
import com.caltetix.CyberConstants;
import com.caltetix.network.CallBackUtil;
import com.caltetix.network.UrlHttpUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CyberQueue {
    /**
     * Result codes placed in the CyberBaseBean that queueCallBack builds for non-success events;
     * the one chosen depends on which substring the failure message contains.
     */
    private final int INIT_ERROR = 20027003;
    private final int NET_ERROR = 20027004;
    private final int APPID_ERROR = 20027005;
    private final int USERID_ERROR = 20027006;
    private final int QUEUE_ERROR = 20027007;

    private String TAG = "CyberSDK";

    /**
     * Holds the last decode-ability reply whose ResultCode was 0; it is set even when that reply
     * has no Data.
     */
    private TerminalDecodeBean mDecodeBean;
    private String mQueueCode = "";

    private static CyberQueue mCyberQueue;
    private boolean isInit;
    /**
     * Set from applyQueue's userLevel and sent as UserLevel; release sets it back to -1.
     */
    private int mUserLevel;
    private int now_state;

    /**
     * Receives every queue result. It may be null, and then queueCallBack still logs and uploads
     * but delivers nothing.
     */
    private CyberQueueCallBack mQueueCallBack;
    /**
     * These paths are appended to CyberConfig.QUEUE_BASE_URL, except the decode and SDK config
     * paths, which are appended to CyberConfig.SDK_INIT_BASE_URL.
     */
    private final String applyQueueUrl = "/queueservice/v1/queue/apply";
    private final String queryQueueUrl = "/queueservice/v1/queue/query";
    private final String cancelQueueUrl = "/queueservice/v1/queue/cancel";
    private final String serviceAddrsUrl = "/queueservice/v1/openapi/serviceAddrs";
    private final String setTermNetUrl = "/queueservice/v1/openapi/setTermNetAbility";
    private final String getTermDecodeUrl = "/CyberOpenPlatform/RunTimeAPI/GetTermDecodeAbility";
    private final String getSDKConfigUrl = "/configservice/v1/openapi/loadSDKConfig";

    /**
     * SDK-config retries run on the main looper, as replies may arrive on an okhttp thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private CyberQueue() {

    }

    /**
     * The method-level synchronized already serialises callers, so the inner block and second null
     * check only repeat that guard. The instance is created on the first call, and every call logs
     * the current queue base URL.
     */
    public static synchronized CyberQueue getInstance() {
        if (mCyberQueue == null) {
            synchronized (CyberQueue.class) {
                if (mCyberQueue == null) mCyberQueue = new CyberQueue();
            }
        }
        CyberLogUtil.i("CyberSDK", "QUEUE_BASE_URL：" + CyberConfig.QUEUE_BASE_URL);
        return mCyberQueue;
    }

    /**
     * Replaces any earlier callback; passing null stops delivery, which is what release does.
     */
    public void setCallBack(CyberQueueCallBack queueCallBack) {
        mQueueCallBack = queueCallBack;

    }

    /**
     * 申请排队，请求前先重置排队行为数据并更新排队信息
     */
    public void applyQueue(String appID, String userCode, int userLevel, Map<String, String> extParam) {
        // Runs before validation, so the action map is reset and the queue info updated even when
        // the call then fails with an init, app_id or userID error.
        CyberInfoService.get().reSetActionMap();
        CyberInfoService.get().updateQueueInfo(userCode, appID);
        // Needs both a base URL and a positive terminal type; if either is missing, the
        // SDK-not-initialised error is reported as an apply error event.
        if (TextUtils.isEmpty(CyberConfig.QUEUE_BASE_URL) || CyberConfig.NOW_TERMINAL_TYPE <= 0) {
            CyberLogUtil.e(TAG, "SDK未初始化");
            queueCallBack(CyberConstants.CYBER_QUEUE_APPLY_ERROR, "SDK未初始化");
            return;
        }
        if (TextUtils.isEmpty(appID)) {
            queueCallBack(CyberConstants.CYBER_QUEUE_APPLY_ERROR, "app_id不可为空");
            return;
        }
        if (TextUtils.isEmpty(userCode)) {
            queueCallBack(CyberConstants.CYBER_QUEUE_APPLY_ERROR, "userID不可为空");
            return;
        }
        // Stored globally so that later query, cancel, terminal-net and decode requests send the
        // same user code.
        CyberConfig.CYBER_UID = userCode;
        mUserLevel = userLevel;
        Map<String, Object> map = new HashMap<>();
        map.put("AppID", appID);
        map.put("UserCode", CyberConfig.CYBER_UID);
        map.put("UserLevel", mUserLevel);
        map.put("TermTypeID", CyberConfig.NOW_TERMINAL_TYPE + "");

        // Copied into a new map, so the caller's map is left unchanged. TermTypeID is put after
        // putAll, so a caller value under that key is overwritten; for example, {TermTypeID=9}
        // becomes the configured terminal type.
        Map<String, Object> extMap = new HashMap<>();
        if (extParam != null) {
            extMap.putAll(extParam);
        }
        extMap.put("TermTypeID", CyberConfig.NOW_TERMINAL_TYPE + "");
        // TenantId is added only when it is configured; otherwise the key is absent rather than
        // empty.
        if (!TextUtils.isEmpty(CyberConfig.TENANTID))
            extMap.put("TenantId", CyberConfig.TENANTID);
        map.put("ExtInfo", extMap);


        String param = new Gson().toJson(map);
        UrlHttpUtil.postJson(CyberConfig.QUEUE_BASE_URL + applyQueueUrl, param, new CallBackUtil.CallBackString() {

            @Override
            public void onFailure(int code, String errorMessage) {
                // The message contains "errorMessage=", which queueCallBack matches to classify
                // the failure as NET_ERROR.
                queueCallBack(CyberConstants.CYBER_QUEUE_APPLY_ERROR, "申请排队失败:code=" + code + ";errorMessage=" + errorMessage);
            }

            @Override
            public void onResponse(String response) {
                CyberLogUtil.i(TAG, "申请排队结果:" + response);
                // A reply with a nonzero ResultCode has its description replaced before delivery.
                // The apply success event is sent either way, and queueCallBack reads ResultCode
                // again to decide what to upload.
                String result = checkResponse(response);
                queueCallBack(CyberConstants.CYBER_QUEUE_APPLY_SUCCESS, result);
            }
        });
    }

    /**
     * Needs CyberConfig.CYBER_UID, normally set by applyQueue; without it the userID error is
     * reported before queueCode is checked.
     */
    public void queryQueue(String queueCode) {
        if (TextUtils.isEmpty(CyberConfig.QUEUE_BASE_URL) || CyberConfig.NOW_TERMINAL_TYPE <= 0) {
            CyberLogUtil.e(TAG, "SDK未初始化");
            queueCallBack(CyberConstants.CYBER_QUEUE_QUERY_ERROR, "SDK未初始化");
            return;
        }
        if (TextUtils.isEmpty(CyberConfig.CYBER_UID)) {
            queueCallBack(CyberConstants.CYBER_QUEUE_QUERY_ERROR, "userID不可为空");
            return;
        }
        if (TextUtils.isEmpty(queueCode)) {
            queueCallBack(CyberConstants.CYBER_QUEUE_QUERY_ERROR, "queueCode不可为空");
            return;
        }
        // Query and cancel send only UserCode and QueueCode; AppID and terminal type are not part
        // of the body.
        Map<String, String> map = new HashMap<>();
        map.put("UserCode", CyberConfig.CYBER_UID);
        map.put("QueueCode", queueCode);
        String param = new Gson().toJson(map);
        UrlHttpUtil.postJson(CyberConfig.QUEUE_BASE_URL + queryQueueUrl, param, new CallBackUtil.CallBackString() {

            @Override
            public void onFailure(int code, String errorMessage) {
                queueCallBack(CyberConstants.CYBER_QUEUE_QUERY_ERROR, "排队进度查询失败:code=" + code + ";errorMessage=" + errorMessage);
            }

            @Override
            public void onResponse(String response) {
                CyberLogUtil.i(TAG, "排队查询结果:" + response);
                String result = checkResponse(response);
                queueCallBack(CyberConstants.CYBER_QUEUE_QUERY_SUCCESS, result);
            }
        });
    }


    /**
     * Same checks and body as queryQueue, sent to the cancel path. Only this method logs the
     * request body, and only in debug mode.
     */
    public void cancelQueue(String queueCode) {
        if (TextUtils.isEmpty(CyberConfig.QUEUE_BASE_URL) || CyberConfig.NOW_TERMINAL_TYPE <= 0) {
            CyberLogUtil.e(TAG, "SDK未初始化");
            queueCallBack(CyberConstants.CYBER_QUEUE_CANCEL_ERROR, "SDK未初始化");
            return;
        }
        if (TextUtils.isEmpty(CyberConfig.CYBER_UID)) {
            queueCallBack(CyberConstants.CYBER_QUEUE_CANCEL_ERROR, "userID不可为空");
            return;
        }
        if (TextUtils.isEmpty(queueCode)) {
            queueCallBack(CyberConstants.CYBER_QUEUE_CANCEL_ERROR, "queueCode不可为空");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("UserCode", CyberConfig.CYBER_UID);
        map.put("QueueCode", queueCode);
        String param = new Gson().toJson(map);
        if (CyberConfig.DEBUG_MODE)
            CyberLogUtil.i(TAG, "请求参数:" + param);
        UrlHttpUtil.postJson(CyberConfig.QUEUE_BASE_URL + cancelQueueUrl, param, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(int code, String errorMessage) {
                queueCallBack(CyberConstants.CYBER_QUEUE_CANCEL_ERROR, "取消排队失败:code=" + code + ";errorMessage=" + errorMessage);
            }

            @Override
            public void onResponse(String response) {
                // Logged as a success for any HTTP reply; queueCallBack still treats a nonzero
                // ResultCode as a failure record.
                CyberLogUtil.i(TAG, "取消排队成功:" + response);
                String result = checkResponse(response);
                queueCallBack(CyberConstants.CYBER_QUEUE_CANCEL_SUCCESS, result);
            }
        });
    }

    /**
     * Parses the reply as CyberQueueBean. A nonzero ResultCode, for example 5, gives the same bean
     * re-serialised with the generic retry-later description. ResultCode 0, or any exception while
     * parsing, returns the original string unchanged. Fields the reply has but CyberQueueBean does
     * not declare are not carried into the rewritten string.
     */
    private String checkResponse(String response) {
        try {
            CyberQueueBean queueBean = new Gson().fromJson(response, CyberQueueBean.class);
            if (queueBean.getResultCode() != 0) {
                queueBean.setDescription("云游戏开小差，请稍后重试");
                return new Gson().toJson(queueBean);
            }
        } catch (Exception e) {
            CyberLogUtil.e(TAG, "isNeedChangeDesc error:" + response);
        }
        return response;
    }

    /**
     * 始终视为已初始化
     *
     * @return true
     */
    private boolean checkInit() {
        return true;
    }

    /**
     * @param event      事件信息
     * @param resultMsg 事件返回
     */
    private void queueCallBack(int event, String resultMsg) {
        // Empty messages are dropped entirely: nothing is logged, uploaded or delivered.
        if (TextUtils.isEmpty(resultMsg)) return;
        CyberLogUtil.i(TAG, "queueCallBack:Code=" + event + ";Result=" + resultMsg);
        String ctrl = "";
        String zone = "";
        String edgeID = "";
        String retCode = "";
        String retMessage = "";
        boolean isUpAction = false;
        // The default branch covers the cancel events and any other event code, such as the decode
        // error from initTerminalDecode; all of these are labelled queuecancel.
        switch (event) {
            case CyberConstants.CYBER_QUEUE_APPLY_ERROR:
            case CyberConstants.CYBER_QUEUE_APPLY_SUCCESS:
                ctrl = "queueapply";
                break;
            case CyberConstants.CYBER_QUEUE_QUERY_ERROR:
            case CyberConstants.CYBER_QUEUE_QUERY_SUCCESS:
                ctrl = "queuequery";
                break;
            default:
                ctrl = "queuecancel";
                break;
        }
        // Success events carry a server reply. All other events carry a local message, which is
        // rewritten into JSON below.
        if (event == CyberConstants.CYBER_QUEUE_APPLY_SUCCESS ||
                event == CyberConstants.CYBER_QUEUE_CANCEL_SUCCESS ||
                event == CyberConstants.CYBER_QUEUE_QUERY_SUCCESS) {

            try {
                CyberBaseBean baseBean;
                if (event == CyberConstants.CYBER_QUEUE_CANCEL_SUCCESS) {
                    //给取消排队:转化类型为CyberBaseBean
                    baseBean = new Gson().fromJson(resultMsg, CyberBaseBean.class);
                } else {//其他都是CyberQueueBean
                    baseBean = new Gson().fromJson(resultMsg, CyberQueueBean.class);
                }
                // An upload is recorded only for a nonzero ResultCode, a successful cancel, or an
                // apply or query whose Data has QueueFlag QueueComplete; a query that is still
                // waiting uploads nothing.
                if (baseBean.getResultCode() != 0) {
                    isUpAction = true;
                    retCode = baseBean.getResultCode() + "";
                    retMessage = baseBean.getDescription();
                } else if (event == CyberConstants.CYBER_QUEUE_CANCEL_SUCCESS) {
                    isUpAction = true;
                    retCode = "0";
                    retMessage = "取消排队成功";
                } else if (null != ((CyberQueueBean) baseBean).getData() && "QueueComplete".equals(((CyberQueueBean) baseBean).getData().getQueueFlag())) {
                    isUpAction = true;
                    retCode = "0";
                    retMessage = "成功申请到资源";
                    zone = ((CyberQueueBean) baseBean).getData().getCyberZoneCode();
                    edgeID = ((CyberQueueBean) baseBean).getData().getCyberEdgeCode() + "";
                }
            } catch (Exception e) {
                // On a parse failure the upload uses code 400 with the raw text, but the callback
                // still receives the original resultMsg.
                CyberLogUtil.e(TAG, "json parse error:" + e.getMessage());
                isUpAction = true;
                retCode = "400";
                retMessage = "json解析失败：" + resultMsg;
                e.printStackTrace();
            }
        } else {
            // Every non-success event is uploaded. The first matching substring, checked in this
            // order, decides the code. For example, "申请排队失败:code=500;errorMessage=timeout" matches
            // only errorMessage and gets NET_ERROR.
            isUpAction = true;
            CyberBaseBean baseBean = new CyberBaseBean();
            baseBean.setDescription("云游戏开小差，请稍后重试");
            if (resultMsg.contains("SDK未初始")) {
                baseBean.setResultCode(INIT_ERROR);
            } else if (resultMsg.contains("app_id不可为空")) {
                baseBean.setResultCode(APPID_ERROR);
            } else if (resultMsg.contains("userID不可为空")) {
                baseBean.setResultCode(USERID_ERROR);
            } else if (resultMsg.contains("queueCode不可为空")) {
                baseBean.setResultCode(QUEUE_ERROR);
            } else if (resultMsg.contains("errorMessage")) {
                baseBean.setResultCode(NET_ERROR);
            }

            retCode = baseBean.getResultCode() + "";
            retMessage = baseBean.getDescription();

            // The caller receives this JSON instead of the plain message. HTML escaping is turned
            // off, so characters such as = and < are not written as unicode escapes.
            resultMsg = new GsonBuilder().disableHtmlEscaping().create().toJson(baseBean);
        }
        // The upload happens before the null-callback check, so actions are still reported after
        // release.
        if (isUpAction)
            CyberInfoService.get().uploadQueueAction(ctrl, retCode, retMessage, zone, edgeID);
        if (mQueueCallBack == null) {
            CyberLogUtil.e(TAG, "未找到回调接口");
            return;
        }
        mQueueCallBack.queueResult(event, resultMsg);
    }

    /**
     * Posts the terminal type to the SDK config endpoint. A transport failure, an unparseable or
     * null body, or a nonzero ResultCode each schedule another full call after 5000 ms, and each
     * retry can in turn schedule the next.
     */
    public void getSDKConfig() {
        CyberLogUtil.i(TAG, "获取sdk的配置信息基于终端:" + CyberConfig.NOW_TERMINAL_TYPE);
        Map<String, String> map = new HashMap<>();
        map.put("TermTypeID", CyberConfig.NOW_TERMINAL_TYPE + "");
        UrlHttpUtil.postJson(CyberConfig.SDK_INIT_BASE_URL + getSDKConfigUrl, new Gson().toJson(map), new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(int code, String errorMessage) {
                CyberLogUtil.e(TAG, "初始化sdk配置失败 重新尝试" + code + ":" + errorMessage);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getSDKConfig();
                    }
                }, 5 * 1000);
            }

            @Override
            public void onResponse(String response) {
                CyberLogUtil.i(TAG, "SDK信息:" + response);
                CyberSDKInfoBean bean = null;
                try {
                    bean = new Gson().fromJson(response, CyberSDKInfoBean.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                if (bean == null) {
                    CyberLogUtil.e(TAG, "初始化sdk配置失败 获取到数据为空或解析失败");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getSDKConfig();
                        }
                    }, 5 * 1000);
                    return;
                }
                if (bean.getResultCode() == 0) {
                    // The flag is set and the init callback fired before the config items are
                    // applied, so listeners hear of success before DELAY_UPLOAD_COUNT and the
                    // upload flags below are updated.
                    CyberConfig.CONFIG_INIT_SUCCESS = true;
                    if (null != CyberSDK.getInstance().sdkInitCallBack()) {
                        CyberSDK.getInstance().sdkInitCallBack().receiveMsg(CyberConstants.INIT_SDK_SUCCESS, "sdk config load success, sdk init success");
                    }
                    // Items are applied in list order; unknown names are ignored.
                    for (int i = 0; i < bean.getData().size(); i++) {
                        CyberSDKInfoBean.DataBean dataBean = bean.getData().get(i);
                        if (!TextUtils.isEmpty(dataBean.getConfigName())) {
                            // bit_rate_ entries are only parsed and logged; nothing from them is
                            // stored.
                            if (dataBean.getConfigName().startsWith("bit_rate_")) {//打印分辨率与码率配置
                                List<CyberResolutionBean> mResolutionList = new Gson().fromJson(dataBean.getConfigValue().toString(), new TypeToken<ArrayList<CyberResolutionBean>>() {
                                }.getType());
                                for (int j = 0; j < mResolutionList.size(); j++) {
                                    CyberLogUtil.i(TAG, "SDK分辨率:" + mResolutionList.get(j).toString());
                                    for (CyberResolutionBean.QulityStandsBean rateBean : mResolutionList.get(j).getQulityStands()) {
                                        CyberLogUtil.i(TAG, "SDK 码率对应:" + rateBean.toString());
                                    }
                                }
                            }
                            if (dataBean.getConfigName().equals("rtt_upload_interval")) {
                                int count = 0;
                                try {
                                    // Parsed through Double, so values such as 30 and 30.0 both
                                    // work. The cast truncates, so 30.7 gives 30. A zero, negative
                                    // or unparseable value leaves the existing DELAY_UPLOAD_COUNT
                                    // in place.
                                    count = (int) Double.parseDouble(dataBean.getConfigValue().toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (count > 0)
                                    CyberConfig.DELAY_UPLOAD_COUNT = count;
                                CyberLogUtil.i(TAG, "时延上传阀值：" + CyberConfig.DELAY_UPLOAD_COUNT);
                            }
                            if (dataBean.getConfigName().equals("upload_net_ability")) {
                                // The config value is cast straight to Boolean, so the JSON value
                                // has to deserialise as a boolean.
                                CyberConfig.IS_ABLE_UPDELAY = (Boolean) dataBean.getConfigValue();
                                CyberLogUtil.i(TAG, "是否允许upload_net_ability：" + CyberConfig.IS_ABLE_UPDELAY);
                            }
                            if (dataBean.getConfigName().equals("upload_running_log")) {
                                CyberConfig.IS_ABLE_UPRUNNING = (Boolean) dataBean.getConfigValue();
                                CyberLogUtil.i(TAG, "upload_running_log：" + CyberConfig.IS_ABLE_UPRUNNING);
                            }
                            if (dataBean.getConfigName().equals("upload_statis_data")) {
                                CyberConfig.IS_ABLE_UPSTATIS = (Boolean) dataBean.getConfigValue();
                                CyberLogUtil.i(TAG, "upload_statis_data：" + CyberConfig.IS_ABLE_UPSTATIS);
                            }
                        }
                    }
                } else {
                    CyberLogUtil.e(TAG, "初始化sdk配置失败，重试尝试，错误原因: " + bean.getDescription());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getSDKConfig();
                        }
                    }, 5 * 1000);
                }
            }
        });
    }


    /**
     * Sends the measured latency of each edge node to the queue service, and sends nothing if
     * CYBER_UID is empty. Each edge becomes one NetTestDataBean with its ping value as Rtt, tagged
     * as a quick test. Results are only logged and never passed to the queue callback.
     */
    public void setTerminalNet(List<CyberEdgeBean.DataBean.EdgeListBean> list) {
        CyberLogUtil.i(TAG, "排队系统开始设置终端时延能力");
        if (TextUtils.isEmpty(CyberConfig.CYBER_UID)) {
            CyberLogUtil.e(TAG, "未获取到uid,不上传时延信息");
            return;
        }
        TerminalNetSetBean paramBean = new TerminalNetSetBean();
        paramBean.setUserCode(CyberConfig.CYBER_UID);
        paramBean.setTermTypeID(CyberConfig.NOW_TERMINAL_TYPE + "");
        paramBean.setNetTestType("quick");
        List<TerminalNetSetBean.NetTestDataBean> mList = new ArrayList<>();
        for (CyberEdgeBean.DataBean.EdgeListBean edgeBean : list) {
            TerminalNetSetBean.NetTestDataBean bean = new TerminalNetSetBean.NetTestDataBean();
            bean.setEdgeID(edgeBean.getEdgeID());
            bean.setTestTime(edgeBean.getTestTime());
            bean.setServerAddr(edgeBean.getNetQuickTestAddr());
            bean.setCyberZoneCode(edgeBean.getCyberZoneCode());
            bean.setRtt(edgeBean.getPing_value());
            mList.add(bean);
        }
        paramBean.setNetTestData(mList);
        CyberLogUtil.i(TAG, "此次终端时延设置的参数:" + mList.toString());

        String param = new Gson().toJson(paramBean);
        UrlHttpUtil.postJson(CyberConfig.QUEUE_BASE_URL + setTermNetUrl, param, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(int code, String errorMessage) {
                CyberLogUtil.e(TAG, "(设置终端时延失败):code:" + code + ";msg:" + errorMessage);
            }

            @Override
            public void onResponse(String response) {
                CyberLogUtil.i(TAG, "排队系统设置终端时延:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optInt returns 0 when ResultCode is absent, so such a reply is logged as a
                    // success.
                    if (jsonObject.optInt("ResultCode") == 0) {
                        CyberLogUtil.i(TAG, "排队系统设置终端时延成功");
                    } else {
                        CyberLogUtil.e(TAG, "排队系统设置终端时延失败:" + setTermNetUrl + "code:" + jsonObject.optInt("ResultCode") + ";msg:" + jsonObject.optString("Description"));
                    }
                } catch (JSONException e) {
                    CyberLogUtil.e(TAG, "排队系统设置终端时延失败:" + setTermNetUrl + ";数据解析异常:" + e.getMessage() + ";result:" + response);
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Writes the global ping interval directly, with no range check.
     */
    public void setPingInterval(int interval) {
        CyberLogUtil.i(TAG, "更改ping间隔为:" + interval);
        CyberConfig.PING_INTERVAL = interval;
    }


    /**
     * 初始化终端解码能力,获取终端解码能力
     */
    public void initTerminalDecode() {
        // Sends the chip and model from android.os.Build together with the terminal type and
        // whatever CyberConfig.CYBER_UID currently holds, which applyQueue sets.
        CyberLogUtil.i(TAG, "初始化终端解码能力");
        Map<String, String> map1 = new HashMap<>();
        map1.put("ChipType", Build.HARDWARE);
        map1.put("DeviceType", Build.MODEL);
        CyberLogUtil.i(TAG, "获取终端可支持的帧率分辨率:参数信息为 硬件信息:" + Build.HARDWARE + ";设备型号:" + Build.MODEL);

        Map<String, Object> map = new HashMap<>();
        map.put("UserCode", CyberConfig.CYBER_UID);
        map.put("TermTypeID", CyberConfig.NOW_TERMINAL_TYPE + "");
        map.put("DeviceInfo", map1);

        String param = new Gson().toJson(map);
        UrlHttpUtil.postJson(CyberConfig.SDK_INIT_BASE_URL + getTermDecodeUrl, param, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(int code, String errorMessage) {
                CyberLogUtil.e(TAG, "终端解码能力初始化失败:code=" + code + ";msg=" + errorMessage);
                // Decode failures go through queueCallBack as event 531. Like the other network
                // failures, the message carries "errorMessage=", so it maps to NET_ERROR.
                queueCallBack(CyberConstants.CYBER_QUEUE_GETTERMINAL_DECODE_ERROR, "终端解码能力初始化失败:code=" + code + ";errorMessage=" + errorMessage);
            }

            @Override
            public void onResponse(String response) {
                CyberLogUtil.i(TAG, "终端解码能力初始化成功:" + response);
                // Parse failures, nonzero results and a missing Data are only logged; unlike
                // transport failures, they are not delivered to the queue callback.
                TerminalDecodeBean bean = null;
                try {
                    bean = new Gson().fromJson(response, TerminalDecodeBean.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                if (bean == null) {
                    CyberLogUtil.e(TAG, "终端解码能力匹配失败:result:" + response);
                    return;
                }
                if (bean.getResultCode() == 0) {
                    // Stored before the Data check, so a zero-result reply without Data still
                    // replaces the previous bean while Resolution and FrameRate keep their old
                    // values.
                    mDecodeBean = bean;
                    if (bean.getData() == null) {
                        CyberLogUtil.i(TAG, "终端解码能力匹配失败:getDecodeAlility 为null");
                        return;
                    }
                    CyberConfig.Resolution = bean.getData().getResolution();
                    CyberConfig.FrameRate = bean.getData().getFrameRate();
                } else {
                    CyberLogUtil.e(TAG, "终端解码能力匹配失败:code=" + bean.getResultCode() + ";msg=" + bean.getDescription());
                }
            }
        });
    }


    /**
     * Drops the callback and resets the user level, but keeps the singleton, CYBER_UID and
     * mDecodeBean. SDK-config retries already posted to the handler still run.
     */
    public void release() {
        mQueueCallBack = null;
        mUserLevel = -1;
    }
}
