/*
 * Holds one lazily created, bounded thread pool for statistics work. getInstance builds the
 * singleton under a lock, and the constructor stores the pool in a static field. execute hands
 * tasks to that pool, and tasks the pool rejects are only logged, not run.
 */
package com.brilavan.tj.dnstatistics.utils;

import com.brilavan.core.common.utils.LogUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DNThreadPools {
    private static DNThreadPools instance;
    private static ExecutorService THREAD_POOL_EXECUTOR;
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT;
    private static final int MAXIMUM_POOL_SIZE = CORE_POOL_SIZE * 2;
    /**
     * Threads beyond the core count end after 60 idle seconds; core threads stay alive.
     */
    private static final int KEEP_ALIVE_SECONDS = 60;
    /**
     * The queue holds CPU_COUNT tasks. With 8 cores, 8 core threads run, 8 tasks wait, and up to 8
     * more threads start, so a 33rd concurrent task is rejected.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<>(CPU_COUNT);
    /**
     * Gives each worker thread a numbered name, starting from 1, that counts up across the life of
     * the process.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);
        public Thread newThread(Runnable r) {
            return new Thread(r, "MangoTask #" + mCount.getAndIncrement());
        }
    };

    private void initThreadPool() {
        THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                sPoolWorkQueue, sThreadFactory, new RejectedHandler()) {
            public void execute(Runnable r) {
                super.execute(r);
            }
        };
    }


    /**
     * A rejected task is logged and dropped without being run or retried, and the caller gets no
     * exception.
     */
    private static class RejectedHandler implements RejectedExecutionHandler {

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            LogUtil.i("tj-dnstatistics", " DNThreadPools is over the max task...");
        }
    }

    private DNThreadPools() {
        initThreadPool();
    }

    public static synchronized DNThreadPools getInstance() {
        if (null == instance) {
            instance = new DNThreadPools();
        }
        return instance;
    }

    /**
     * Works only after getInstance has run the constructor, which is the only place the static
     * executor is assigned.
     */
    public void execute(Runnable r) {
        THREAD_POOL_EXECUTOR.execute(r);
    }
}
