/*
 * Creates one cached thread pool when the class loads and shares it with every caller; the pool
 * adds threads on demand, reuses idle ones, and is handed out as a plain Executor.
 */
package com.ew.commonlogsdk.util.thread;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SDK 共用的后台线程池
 */
public class ThreadExecutors {

    private static final ExecutorService DEFAULT = Executors.newCachedThreadPool();

    public static Executor getDefault() {
        return DEFAULT;
    }
}
