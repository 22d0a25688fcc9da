package com.brilavan.core.common.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskManager {
    private static final TaskManager instance = new TaskManager();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static TaskManager getInstance() {
        return instance;
    }

    /** 在后台线程执行 */
    public void runProxy(Runnable runnable) {
        executor.execute(runnable);
    }
}
