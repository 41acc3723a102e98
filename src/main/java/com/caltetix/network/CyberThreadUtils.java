/*
 * Builds two thread pools once, when the class is first used, through an eagerly created private
 * instance. Its static methods queue general tasks on one pool and network requests on the other.
 */
package com.caltetix.network;

import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CyberThreadUtils {

    private static CyberThreadUtils mInstance = new CyberThreadUtils();
    private static ThreadPoolExecutor mCyberService; //默认任务
    private static ThreadPoolExecutor mCyberServiceNet; //网络请求任务

    private CyberThreadUtils() {
        Log.i("CyberSDK", "init threadpool");
        // 根据任务的启停。动态增加和减小线程个数
        mCyberService = new ThreadPoolExecutor(10, 15,
                5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new CyberNameFactory("cyber_def"));
        mCyberService.allowCoreThreadTimeOut(true);

        mCyberServiceNet = new ThreadPoolExecutor(6, 15,
                15, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new CyberNameFactory("cyber_net"));
        mCyberServiceNet.allowCoreThreadTimeOut(true);
    }


    /**
     * 执行默认任务
     */
    public static void executeTask(Runnable task) {
        mCyberService.execute(task);
    }

    /**
     * 执行网络请求任务
     */
    public static void executeNetRequestTask(Runnable task) {
        mCyberServiceNet.execute(task);
    }
}
