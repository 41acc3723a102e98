/*
 * Thread factory that names each new thread with the prefix, a dash and a counter starting at 1,
 * so the first thread is prefix-1.
 */
package com.caltetix.network;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 按前缀给线程池中的线程命名，如 cyber_net-1
 */
public class CyberNameFactory implements ThreadFactory {

    private final String mPrefix;
    /**
     * incrementAndGet keeps the numbers unique even when newThread runs on several threads at
     * once.
     */
    private final AtomicInteger mCount = new AtomicInteger();

    public CyberNameFactory(String prefix) {
        mPrefix = prefix;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, mPrefix + "-" + mCount.incrementAndGet());
    }
}
