/*
 * Writes log messages to the Android log according to CyberConfig flags and, if external storage
 * was mounted when the class loaded, also appends them with a timestamp to one log file created at
 * that time. Each call formats a line and pushes it onto a shared queue. The first queued entry
 * starts a background runnable through CyberThreadUtils, which drains the queue into the file and
 * then waits on a lock until addLog2Queue notifies it. closeWrite2SdCard sets the same flag that a
 * failed file setup sets, so later entries are dropped before they are queued.
 */
package com.cloud.cyber.utils;

import android.os.Environment;
import android.util.Log;

import com.caltetix.CyberConfig;
import com.caltetix.network.CyberThreadUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CyberLogUtil {

    /**
     * Levels are compared to CyberConfig.LOG_LEVEL by equality, not order. LOG_LEVEL == INFO lets
     * i print but not d or e, VERBOSE lets all three print, and NONE lets none print unless
     * DEBUG_MODE is on.
     */
    public static final int INFO = 200;
    public static final int ERROR = 400;
    public static final int DEBUG = 300;
    public static final int VERBOSE = 500;
    public static final int NONE = 600;

    private static String path;
    private static File file = null; // 文件对象
    private static FileOutputStream outputStream = null;
    private static String pattern = "yyyy-MM-dd HH:mm:ss";
    /**
     * Set by a failed file setup, by a write error that looks like lost permission, or by
     * closeWrite2SdCard. Nothing here sets it back to false after class load, so once true no more
     * entries are queued or written.
     */
    private static boolean no_permission = false;
    /**
     * Makes addLog2Queue start the writer runnable only on the first entry it queues.
     */
    private boolean isFirst = true;
    private Object lock = new Object();
    /**
     * True while the writer drains the queue and false once it is about to wait. Producers send a
     * notify only when it is false. It is volatile because addLog2Queue reads it without holding
     * lock.
     */
    private volatile boolean isHasLog;
    private static ConcurrentLinkedQueue<String> mQueue = new ConcurrentLinkedQueue<>();
    private static CyberLogUtil mInstance = null;
    /**
     * Shared formatter used only inside addLog2Queue, which is synchronized on the single
     * instance.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    private CyberLogUtil() {

    }

    /**
     * The static logging methods reach the queue and the writer state through this single lazily
     * created instance.
     */
    public static CyberLogUtil get() {
        if (mInstance == null) {
            synchronized (CyberLogUtil.class) {
                if (mInstance == null) {
                    mInstance = new CyberLogUtil();
                }
            }
        }
        return mInstance;
    }

    static {
        // Runs once at class load. The file is named after the load time at second precision plus
        // ".log", so each load gets its own file, unless two loads fall within the same second.
        no_permission = false;
        //判断存储权限有没有
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            //创建log文件
            try {
                Log.i("CyberSDK", "has storage permissions");
                File sdCardDir = Environment.getExternalStorageDirectory();// 获取SDCard目录
                path = sdCardDir.getAbsolutePath() + File.separator + "Cyber/Log" + File.separator;
                //格式化时间
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                //根据时间创建文件
                String creatTime = format.format(new Date());
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // If two loads fall within the same second they get the same name and keep
                // appending to one file, because an existing file is reused.
                file = new File(new File(path),creatTime+".log");
                if (!file.exists()) {
                    file.createNewFile();
                }
                Log.i("CyberSDK", "success create file for log:"+file.getAbsolutePath());
            } catch (Throwable e) {
                e.printStackTrace();
                // Catches Throwable, so any failure here disables file logging for the whole
                // process.
                no_permission = true;
                Log.e("CyberSDK", "create file error  ：" + e.getMessage() + ";nopermission");
            }

        } else {
            no_permission = true;
            Log.i("CyberSDK", "no permission storage");
        }
    }

    /**
     * msg must not be null when the level check passes. Long text is split into pieces of at most
     * 3500, so 8000 characters log as 3500 + 3500 + 1000.
     */
    public static void i(String tag, String msg, boolean save) {
        if (CyberConfig.DEBUG_MODE || CyberConfig.LOG_LEVEL == INFO || CyberConfig.LOG_LEVEL == VERBOSE) {
            int maxLength = 3500;// 分段打印的最大长度
            if(msg.length() > maxLength) {
                for (int start = 0; start < msg.length(); start += maxLength) {
                    Log.i(tag, msg.substring(start, Math.min(start + maxLength, msg.length())));
                }
            } else {
                Log.i(tag, msg);
            }
        }
        // Saving does not depend on the level check, so a message hidden from logcat still goes to
        // the file when save is true.
        if (save)
            get().addLog2Queue(tag, msg);
    }

    public static void i(String tag, String msg) {
        i(tag, msg, true);
    }

    /**
     * Unlike i, d and e always queue the message for the file, and they never split long text.
     */
    public static void d(String tag, String msg) {
        if (CyberConfig.DEBUG_MODE || CyberConfig.LOG_LEVEL == VERBOSE || CyberConfig.LOG_LEVEL == DEBUG) {
            Log.d(tag, msg);
        }
        get().addLog2Queue(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (CyberConfig.DEBUG_MODE || CyberConfig.LOG_LEVEL == ERROR || CyberConfig.LOG_LEVEL == VERBOSE) {
            Log.e(tag, msg);
        }
        get().addLog2Queue(tag, msg);
    }

    /**
     * Also stops entries already queued, because write2SDCard checks the same flag before writing.
     */
    public static void closeWrite2SdCard() {
        no_permission = true;
    }

    /**
     * Synchronized so that the isFirst check, the formatting with the shared dateFormat and the
     * queue add run for one caller at a time.
     */
    private synchronized void addLog2Queue(String tag, String msg) {
        if (file == null || no_permission) {
            return;
        }

        //记录log信息
        String logInfo = dateFormat.format(new Date()) + " " + tag + " : " + msg;
        mQueue.add(logInfo);
        if (isFirst) {
            isFirst = false;
            isHasLog = true;
            // The writer starts with isHasLog already true, so no notify is sent before it first
            // takes lock.
            CyberThreadUtils.executeTask(writeRunnable);
        }
        if (!isHasLog) {
            synchronized (lock) {
                lock.notify();
            }
        }
    }

    /**
     * Opens the file in append mode, writes one line and closes it for every entry, so each entry
     * is on disk before the next is polled.
     */
    private void write2SDCard(String info) {
        if (no_permission) return;
        // Recreates the file if it was deleted during the run. If that fails, the flag stops later
        // calls, but this call still tries to open the file.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                no_permission = true;
                e.printStackTrace();
            }
        }
        FileOutputStream fos = null;
        BufferedWriter bw = null;
        try {
            fos = new FileOutputStream(file.getAbsolutePath(), true);     // 以追加方式打开文件
            bw = new BufferedWriter(new OutputStreamWriter(fos));
            bw.write(info + "\n");         // 将数据写入文件
        } catch (Exception e) {
            String stack = Log.getStackTraceString(e);
            // A FileNotFoundException, or any stack trace that mentions permission, stops all
            // later writes. Other errors are only logged, and the next entry is still tried.
            if (stack.toLowerCase().contains("permission") || e instanceof FileNotFoundException) {
                Log.e("CyberSDK", "无存储权限:"+Log.getStackTraceString(e));
                no_permission = true;
            }
            Log.e("CyberSDK", "写入文件错误:msg="+e.getMessage());
        } finally {
            // 关闭文件
            try {
                if (bw != null) {
                    // Closing the writer flushes its buffer into fos; closing fos again afterwards
                    // does no harm.
                    bw.close();
                }
                if (fos != null){
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private Runnable writeRunnable = new Runnable() {
        @Override
        public void run() {
            // The loop never exits; after each drain it waits on lock until a producer notifies
            // it.
            while (true) {
                synchronized (lock) {
                    isHasLog = true;
                    while (!mQueue.isEmpty()){
                        try {
                            // Entries are polled in insertion order. An exception from one write
                            // is swallowed so the rest of the queue still drains.
                            CyberLogUtil.this.write2SDCard(mQueue.poll());
                        } catch (Exception e) {

                        }
                    }
                    isHasLog = false;
                    try {
                        // an entry added while isHasLog was still true gets no notify: drain it first
                        if (mQueue.isEmpty()) lock.wait();
                    } catch (InterruptedException e) {

                    }
                }
            }
        }
    };

    /**
     * Returns the bytes of the array as hex values in brackets.
     *
     * @param a the array to be converted to a string
     * @return a string representation of the array
     */
    public static String toHexString(byte[] a) {
        // Each byte is masked to 0..255 and printed without zero padding, so {0x0A, (byte) 0xFF}
        // gives "[a, ff]". A null array gives "null" and an empty one gives "[]".
        if (a == null)
            return "null";
        int iMax = a.length - 1;
        if (iMax == -1)
            return "[]";

        StringBuilder b = new StringBuilder();
        b.append('[');
        // The loop has no condition; it ends through the return once i reaches the last index.
        for (int i = 0; ; i++) {
            b.append(Integer.toHexString(a[i] & 0xff));
            if (i == iMax)
                return b.append(']').toString();
            b.append(", ");
        }
    }
}
