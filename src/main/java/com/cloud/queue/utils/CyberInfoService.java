/*
 * Builds telemetry records as key=value strings and uploads them to a log service from one
 * background thread. Status and failure records come from mapAction and go into errorDataQueue;
 * stream-delay records come from mapDelay, are batched in sb, and go into delayDataQueue. Each
 * producer serializes its map with map2content, adds the text to a queue and calls notifyUpload,
 * which wakes infoRunnable through the shared objLock. get() must create objLock before the
 * constructor starts that thread. updateInfo or addExtParam fill the session fields, and
 * startDelayUpload must run before stopDelayUpload has any effect.
 */
package com.cloud.queue.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.cloud.cyber.utils.CyberLogUtil;
import com.caltetix.CyberConfig;
import com.caltetix.CyberConstants;
import com.caltetix.CyberUtils;
import com.caltetix.network.CyberThreadUtils;
import com.caltetix.network.UrlHttpUtil;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * 数据上报
 * 状态上报：失败重试上报
 * 数据上报：每秒上报一次
 */
public class CyberInfoService {

    private String TAG = "CyberInfo";
    /**
     * Appended to CyberConfig.LOGSERVICE_URL in uploadInfo to form the endpoint for both queues.
     */
    private final String METHOD = "/logService/v1/log";
    /**
     * Created lazily by get(); every later call returns the same object.
     */
    private static CyberInfoService mCyberInfoService;
    //失败日志 上传队列
    private ArrayBlockingQueue<String> errorDataQueue;
    //延时日志 上传队列
    private ArrayBlockingQueue<String> delayDataQueue;
    //失败日志数据missMap
    private LinkedHashMap<String, String> mapAction;
    //延时日志数据missMap
    private LinkedHashMap<String, String> mapDelay;
    //共有的数据参数
    private LinkedHashMap<String, String> mapSameParam;

    //时延上传的控制符
    private final String START = "start";
    /**
     * Values written to the "ctrl" key of delay records; uploadDelay flushes the batch at once for
     * START and END and buffers GAMING, PAUSE and RESUME.
     */
    private final String GAMING = "gaming";
    private final String END = "end";
    private final String PAUSE = "pause";
    private final String RESUME = "resume";

    //用户第一次开始游戏的ip地址
    private String cloud_url;

    //失败数据上报的次数(不包括是否成功上报)
    private int actionCount;

    //上报是否成功，第一次打开上报的ip 每次重试增加1
    private int retryCount;

    //后台线程对象
    private volatile Runnable delayThread;
    //时延云手机是否正在运行
    private volatile boolean isStreamRunning;
    //时延线程控制标志位
    private volatile boolean isRunning;
    //必须拼接成字符串
    private StringBuilder sb;

    //延时上报的次数（不包括正确上报与否）
    private  int delayCount;

    public static CyberInfoService get() {
        // The lock object is created before the constructor runs, because the constructor starts
        // infoRunnable and that thread synchronizes on objLock as soon as both queues are empty.
        if (mCyberInfoService == null) {
            //锁对象需在上报线程启动前创建
            objLock = new Object();
            mCyberInfoService = new CyberInfoService();
        }
        return mCyberInfoService;
    }

    /**
     * Starts a new session: counters go to zero, sb is replaced so any buffered delay entries are
     * dropped, and GAMING ticks are allowed again. Both maps are then refilled, which also writes
     * the mapSameParam values back over keys such as appid, user_code, zone and edgeid.
     */
    public void resetMap(){
        cloud_url = "";
        sb = new StringBuilder();
        actionCount = 0;
        retryCount = 0;
        delayCount = 0;
        isStreamRunning = true;
        reSetActionMap();
        reSetDelayMap();
    }

    /**
     * LinkedHashMap keeps first-insertion order, and putAll on existing keys does not move them,
     * so the field order in every serialized record is fixed by the first call here. Keys added by
     * addExtParam are not touched by a reset.
     */
    public void reSetActionMap(){
        if(mapAction!=null){
            mapAction.putAll(mapSameParam);
            mapAction.put("retcode", "");
            mapAction.put("retMessage", "");
            mapAction.put("retry_num", "");
            mapAction.put("is_last_retry", "");
            mapAction.put("desktop_id", "");
            mapAction.put("sessionid", "");
            mapAction.put("osVersion", Build.VERSION.SDK_INT + "");
            mapAction.put("sdkVersion", CyberConstants.CYBER_SDK_VERSION);
            mapAction.put("model", Build.MODEL);
            mapAction.put("product", Build.PRODUCT);
            mapAction.put("device", Build.DEVICE);
            mapAction.put("hardware", Build.HARDWARE);
            mapAction.put("TenantID", CyberConfig.TENANTID);
            mapAction.put("starturl", "");
            // If either lookup throws, that key keeps its previous value, or is absent on the
            // first reset.
            try{
                // Country code followed by its display name, for example "US(United States)".
                mapAction.put("locale", Locale.getDefault().getCountry() + "(" + Locale.getDefault().getDisplayCountry() + ")");
                // Short (style 0) zone name, in its daylight-saving form.
                mapAction.put("TimeZone", TimeZone.getDefault().getDisplayName(true, 0));
            }catch (Exception e){
            }
        }
    }

    /**
     * Same pattern as reSetActionMap, with the frame, bitrate and timing fields of a delay record
     * left empty for callers to fill.
     */
    public void reSetDelayMap(){
        if(mapDelay!=null){
            mapDelay.putAll(mapSameParam);
            mapDelay.put("frate", "");
            mapDelay.put("drate", "");
            mapDelay.put("noframe", "");
            mapDelay.put("uwidth", "");
            mapDelay.put("uheight", "");
            mapDelay.put("encode", "");
            mapDelay.put("netdelay", "");
            mapDelay.put("receivetime", "");
            mapDelay.put("sendtime", "");
            mapDelay.put("decode", "");
            mapDelay.put("sessionid", "");
            mapDelay.put("osVersion", Build.VERSION.SDK_INT + "");
            mapDelay.put("sdkVersion", CyberConstants.CYBER_SDK_VERSION);
            mapDelay.put("model", Build.MODEL);
            mapDelay.put("product", Build.PRODUCT);
            mapDelay.put("device", Build.DEVICE);
            mapDelay.put("hardware", Build.HARDWARE);

            //webrtc 常规上报数据
            mapDelay.put("losepacketrate", "");
            mapDelay.put("renderrate", "");
            mapDelay.put("decodefrate", "");
            mapDelay.put("bufferdelay", "");

        }
    }

    /**
     * Static monitor shared by infoRunnable, which waits on it, and notifyRunnable, which wakes
     * it.
     */
    private  static Object objLock;

    /**
     * Single upload loop. The error queue is served before the delay queue on each pass, and the
     * thread waits on objLock only when both queues are empty.
     */
    private Runnable infoRunnable = new Runnable() {
        @Override
        public void run() {
            CyberLogUtil.i(TAG, "CyberInfo Thread start : " + Thread.currentThread().getName());
            while (true) {
                //没有数据就等待。synchronized保证不同线程同时访问的安全性
                // Checked under the lock, so a notify sent after the check is not lost.
                synchronized (objLock) {
                    // The thread waits only when both queues are empty; if either holds data, it
                    // goes straight to the upload step.
                    if (errorDataQueue.size() <= 0 && delayDataQueue.size() <= 0) {
                        if(CyberConfig.DEBUG_MODE){
                            CyberLogUtil.i(TAG, "no data this thread will sleep", false);
                        }
                        try {
                            // wait() releases objLock until notifyRunnable calls notifyAll. After
                            // a wake-up with nothing queued, both upload blocks are skipped and
                            // the loop waits again.
                            objLock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                //有数据就开始上传
                CyberLogUtil.i(TAG, "进入上传步骤");
                if (errorDataQueue.size() > 0) {
                    // element() reads the head without removing it, so a failed upload leaves the
                    // same record first in line for the next pass; poll() removes it only after
                    // success.
                    String content = errorDataQueue.element();
                    if (uploadInfo("statis", content)) {
                        errorDataQueue.poll();
                    } else {
                        try {
                            // A failed upload pauses the loop for one second, but the delay queue
                            // is still tried in the same pass, so each pass sends at most one
                            // record per queue.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (delayDataQueue.size() > 0) {
                    String content = delayDataQueue.element();
                    if (uploadInfo("delay", content)) {
                        delayDataQueue.poll();
                    } else {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };

    //创建上报线程
    private CyberInfoService() {
        CyberLogUtil.i(TAG, "CyberInfoService newInstances create");
        // add() throws when a queue is full, so the producers clear a queue once it holds 90
        // entries (190 for the delay queue), below these capacities.
        errorDataQueue = new ArrayBlockingQueue<>(100);
        delayDataQueue = new ArrayBlockingQueue<>(200);
        mapAction = new LinkedHashMap<>();
        mapDelay = new LinkedHashMap<>();
        mapSameParam = new LinkedHashMap<>();

        // Time at construction only; each record overwrites "time" just before it is serialized.
        mapSameParam.put("time", CyberUtils.getNowTime());
        mapSameParam.put("ctrl", "");
        mapSameParam.put("user_code", "");
        mapSameParam.put("appid", "");
        try {
            // Hex form of the terminal type cast to int; for example, a value of 2 gives "0x2".
            mapSameParam.put("terminalType", "0x" + Integer.toHexString((int) CyberConfig.NOW_TERMINAL_TYPE));
        }catch (Exception e){
            e.printStackTrace();
            mapSameParam.put("terminalType", "error"+CyberConfig.NOW_TERMINAL_TYPE);
        }
        mapSameParam.put("zone", "");
        mapSameParam.put("edgeid", "");
        mapSameParam.put("authorid", CyberConfig.DEVICE_ID);
        mapSameParam.put("nettype", "");

        //map重置数据
        resetMap();
        // Starts infoRunnable; objLock already exists because get() creates it before calling this
        // constructor.
        CyberThreadUtils.executeTask(infoRunnable);
    }

    /**
     * 更新上报的基础信息
     *
     * @param appID      appid
     * @param userID     用户ID
     * @param zone       区域
     * @param edgeCode   edgeCode
     * @param cloudUrl   游戏第一次的连接地址
     */
    public void updateInfo(String appID, String userID, String zone, String edgeCode, String cloudUrl) {
        // An empty or null argument leaves the previous value in both maps.
        if (!TextUtils.isEmpty(appID)) {
            mapDelay.put("appid", appID);
            mapAction.put("appid", appID);
        }
        if (!TextUtils.isEmpty(userID)) {
            mapDelay.put("user_code", userID);
            mapAction.put("user_code", userID);
        }
        if (!TextUtils.isEmpty(edgeCode)) {
            mapDelay.put("edgeid", edgeCode);
            mapAction.put("edgeid", edgeCode);
        }
        if (!TextUtils.isEmpty(zone)) {
            mapDelay.put("zone", zone);
            mapAction.put("zone", zone);
        }
        // Assigned even when empty; uploadAction reads it only for the record sent when retryCount
        // is 1.
        cloud_url = cloudUrl;
    }

    /**
     *  每次排队更新用户信息
     */
    public void updateQueueInfo(String userID,String appID){
        // Writes mapAction only and without an emptiness check; a null value is serialized as the
        // text "null" by map2content.
        mapAction.put("appid", appID);
        mapAction.put("user_code", userID);
    }

    /**
     * 真正用于排队的上报
     * zone
     * edgeid
     * 涉及用户之后更换的功能 请大家注意
     */
    public void uploadQueueAction(String ctrl, String retCode,String retMessage,String zone,String edgeid){
        //看日志中心地址是否配置过 如果没有配置则默认不进行上传
        if (!TextUtils.isEmpty(CyberConfig.LOGSERVICE_URL) && CyberConfig.IS_ABLE_UPSTATIS) {
            // zone and edgeid stay in mapAction, so later uploadAction records carry them until
            // the next reset or update.
            mapAction.put("time", CyberUtils.getNowTime());
            mapAction.put("ctrl", ctrl);
            mapAction.put("retcode", retCode);
            mapAction.put("retMessage", retMessage);
            mapAction.put("zone",zone);
            mapAction.put("edgeid",edgeid);
            String content = map2content(mapAction);
            if(CyberConfig.DEBUG_MODE){
                CyberLogUtil.i(TAG, "本次queue塞入队列的上传content:" + content);
            }
            //看队列是否快满了
            if (errorDataQueue.size() >= 90) {
                CyberLogUtil.e(TAG,"infoService errorDataQueue size error  clear");
                errorDataQueue.clear();
            }
            errorDataQueue.add(content);
            notifyUpload();
        }else{
            CyberLogUtil.e(TAG,"不允许上报queue埋点信息。");
        }
    }
    /**
     * 失败数据上报
     *
     * @param isLastRetry true（最后一次请求结果）==》本地后台重连和生命周期回调不算
     * @param ctrl        什么时候上报信息
     *                    starturl 只有browsergame返回成功后才传云端地址
     *                    ctrl的回调
     * @param retCode     返回码
     */
    public void uploadAction(boolean isLastRetry, String ctrl, String retCode,String retMessage) {
        //看日志中心地址是否配置过 如果没有配置则默认不进行上传
        if (!TextUtils.isEmpty(CyberConfig.LOGSERVICE_URL) && CyberConfig.IS_ABLE_UPSTATIS) {

            mapAction.put("time", CyberUtils.getNowTime());
            mapAction.put("ctrl", ctrl);
            mapAction.put("retcode", retCode);
            mapAction.put("retMessage", retMessage);
            //判断是不是最后一次请求
            if (isLastRetry) {
                mapAction.put("is_last_retry", "true");
            } else {
                mapAction.put("is_last_retry", "false");
            }
            // retry_num is taken before the increment below. Example: after a reset, calls with
            // isLastRetry false, false, true give retry_num 0, 1 and 2.
            mapAction.put("retry_num", actionCount + "");

            // retryCount is 0 for the first record after resetMap and 1 for the second, so only
            // the second record carries cloud_url as starturl.
            if (retryCount == 1) {
                mapAction.put("starturl", cloud_url);
            } else {
                mapAction.put("starturl", "");
            }
            retryCount++;
            //组成参数体
            String content = map2content(mapAction);
            if(CyberConfig.DEBUG_MODE){
                CyberLogUtil.i(TAG, "本次塞入队列的上传content:" + content);
            }
            //看队列是否快满了
            if (errorDataQueue.size() >= 90) {
                //会导致错误数据上报不是很全面
                CyberLogUtil.e(TAG,"infoService errorDataQueue size error  clear");
                errorDataQueue.clear();
            }
            errorDataQueue.add(content);
            // Neither the last retry nor retCode "0x00000002" increments actionCount.
            if (!isLastRetry && !"0x00000002".equals(retCode)) {
                actionCount++;
            }

            notifyUpload();
        }else{
            CyberLogUtil.e(TAG,"不允许上报埋点信息。");
        }
    }

    //通知上传线程进行工作
    private  synchronized void notifyUpload(){
        // notifyAll is not called here; notifyRunnable is handed to the thread pool and takes
        // objLock there.
        CyberThreadUtils.executeTask(notifyRunnable);
    }

    private Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            // infoRunnable checks the queue sizes while holding this same lock, so a record added
            // before this runs is seen either by that check or after this wake-up.
            synchronized (objLock){
                objLock.notifyAll();
            }
        }
    };

    //异常断开数据上报
    public void changeStreamState(boolean isRunning) {
        if(!TextUtils.isEmpty(CyberConfig.LOGSERVICE_URL)&&CyberConfig.IS_ABLE_UPDELAY){
            // isStreamRunning gates the GAMING ticks in delayThread; the PAUSE and RESUME entries
            // are counted and buffered like ticks, not flushed at once.
            isStreamRunning = isRunning;
            if (isStreamRunning) {
                uploadDelay(RESUME);
            } else {
                uploadDelay(PAUSE);
            }
        }else{
            CyberLogUtil.e(TAG,"changeStreamState error  upload delay thread not running。");
        }
    }

    //黑匣子等其他的上报
    public void uploadLinkedMap(LinkedHashMap<String, String> map) {
        // Serializes the caller's map as given, with no config check, and sends it through the
        // failure queue with type "statis".
        String content = map2content(map);
        // offer drops the entry when the queue is full instead of throwing
        errorDataQueue.offer(content);
        notifyUpload();
    }

    //时延上报
    public void startDelayUpload() {
        CyberLogUtil.i(TAG,"startDelayUpload()");
        if(!TextUtils.isEmpty(CyberConfig.LOGSERVICE_URL)&&CyberConfig.IS_ABLE_UPDELAY){
            // Repeated calls do nothing until stopDelayUpload sets delayThread back to null.
            if (delayThread == null) {
                isRunning = true;
                // The START entry is flushed immediately, together with any entries still buffered
                // in sb.
                uploadDelay(START);

                delayThread = new Runnable() {
                    @Override
                    public void run() {
                        CyberLogUtil.i(TAG,"时延统计线程开始运行 线程名："+Thread.currentThread().getName());
                        // Each pass sleeps first. isRunning is checked again after the sleep, so a
                        // stop during the sleep sends no further GAMING entry. A loop that is no
                        // longer delayThread (stopped, then started again) ends too.
                        while (isRunning && delayThread == this) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (isStreamRunning && isRunning && delayThread == this) {
                                uploadDelay(GAMING);
                            }
                        }
                        CyberLogUtil.i(TAG,"时延统计线程结束运行 线程名："+Thread.currentThread().getName());
                    }
                };
                // The loop runs on a pool thread and exits once isRunning is false or delayThread
                // points to another Runnable.
                CyberThreadUtils.executeTask(delayThread);
            }
        }else{
            CyberLogUtil.e(TAG,"不允许启动时延上报。");
        }
    }

    /**
     * Synchronized because the delay thread and caller threads all append to sb and change
     * delayCount.
     */
    private synchronized void uploadDelay(String ctrl) {
        boolean isRealUp = false;

        if (START.equals(ctrl)) {
            //开始 延时数据不进行队列缓冲
            isRealUp = true;
            CyberLogUtil.i(TAG,"本次上传类型：" + ctrl);
        } else if (END.equals(ctrl)) {
            isRealUp = true;
        } else {
            //其他的请求进行缓冲
            delayCount++;
            // Example with DELAY_UPLOAD_COUNT 5: ticks 1 to 4 are appended followed by ";", and
            // tick 5 sends all five joined by ";" as one queue entry and resets the count. START
            // and END do not change delayCount.
            if(delayCount>=CyberConfig.DELAY_UPLOAD_COUNT){
                isRealUp = true;
                delayCount = 0;
            }
        }

        mapDelay.put("time", CyberUtils.getNowTime());
        mapDelay.put("ctrl", ctrl);
        String content = map2content(mapDelay);
        sb.append(content);
        if (isRealUp) {
            String upContent = sb.toString();
            //数组置空
            sb.setLength(0);
            if(CyberConfig.DEBUG_MODE){
                CyberLogUtil.i(TAG,"本次塞入delayQueue的数据行为:" + ctrl, false);
            }
            //看队列是否快满了
            if (delayDataQueue.size() >= 190) {
                CyberLogUtil.e(TAG,"infoService DelayQueue size error  clear");
                delayDataQueue.clear();
            }
            delayDataQueue.add(upContent);
            notifyUpload();
        } else {
            sb.append(";");
        }
    }

    //类型、上报的content
    private boolean uploadInfo(String type, String content) {
        CyberLogUtil.i(TAG,"uploadInfo   type:"+type);
        try {
            // The key=value text is URL-encoded and then placed as one string field inside the
            // JSON body; if encoding throws, the raw text is sent.
            content = URLEncoder.encode(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("moduleName","androidsdk");
        paramMap.put("content",content);
        paramMap.put("level", "Info");
        // Records sent before a user ID is set carry the literal "NULL".
        if(!TextUtils.isEmpty(CyberConfig.CYBER_UID)){
            paramMap.put("userID",CyberConfig.CYBER_UID);
        }else {
            //未 登录 状态
            paramMap.put("userID","NULL");
        }
        paramMap.put("type", type);
        String param = new Gson().toJson(paramMap);
        if(CyberConfig.DEBUG_MODE){
            CyberLogUtil.i(TAG, "本次上传参数长度:" + param.length(), false);
        }
        // Blocks the upload thread until the request returns. Only the exact result "error" counts
        // as failure, and any other string, including an empty one, removes the record from its
        // queue.
        String result = UrlHttpUtil.postJsonSync(CyberConfig.LOGSERVICE_URL + METHOD, param);
        if ("error".equals(result)) {
            //上传失败
            CyberLogUtil.i(TAG, "本次上传失败");
            return false;
        } else {
            //上传成功
            CyberLogUtil.i(TAG, "上传成功");
            return true;
        }
    }

    //停止时延上报
    public void stopDelayUpload() {
        CyberLogUtil.i(TAG,"stopDelayUpload()");
        if (delayThread != null) {
            // isRunning goes false before the END entry is queued, so the loop adds no GAMING tick
            // after END. END also flushes any ticks still buffered.
            isRunning = false;
            uploadDelay(END);
            // Cleared last, so a later startDelayUpload can start a new loop.
            delayThread = null;
        } else {
            //未启动，不进行上报操作
            CyberLogUtil.i(TAG,"未启动时延上报，不进行操作");
        }
    }

    /**
     * Joins entries in map order as key=value pairs separated by "&"; values are not encoded here.
     * Example: {a=1, b=} gives "a=1&b=", and an empty map gives "".
     */
    private String map2content(LinkedHashMap<String, String> map) {
        StringBuilder sb_p = new StringBuilder();
        Set<Map.Entry<String, String>> entries = map.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb_p.append(key + "=" + value + "&");
        }
        if (sb_p.length() > 0) {
            // Removes only the trailing "&" added after the last pair.
            sb_p.deleteCharAt(sb_p.lastIndexOf("&"));
        }
        return sb_p.toString();
    }

    //是否WIFI状态下上报
    private boolean isWifiNet(Context ctx) {
        // ctx must be non-null; the result is true only when an active network exists and its type
        // is Wi-Fi.
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    //用于手游的渠道号等数据或者云手机模式一些独立的参数 只需要在连接之前调用一次
    public void addExtParam(LinkedHashMap<String,String> param){
        // Added after the reset keys, so these entries survive resetMap unless they share a name
        // with a key that the reset rewrites.
        if(mapDelay!=null){
            mapDelay.putAll(param);
        }
        if(mapAction!=null){
            mapAction.putAll(param);
        }

    }
}
