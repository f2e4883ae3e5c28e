/*
 * Runs report tasks one at a time. enqueue adds a task and drains the queue on the caller's
 * thread, submitting each task to a single-thread executor and waiting for its result before
 * passing it to the task's onResult. Because the caller blocks on every get, enqueue returns only
 * once the queue is empty, including tasks other threads added meanwhile. The instance is created
 * lazily with double-checked locking on a volatile field.
 */
package com.ew.commonlogsdk.core;

import com.ew.commonlogsdk.util.LogUtils;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Queues tasks and executes them one-by-one
 * on a single background thread.
 */
public class RptTaskManager {

    private static final String TAG = LogUtils.makeTag("RptTaskManager");

    private static volatile RptTaskManager instance;

    private final ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
    private final ExecutorService cachedExecutor = Executors.newCachedThreadPool();
    private final ConcurrentLinkedQueue<RptTask> taskQueue = new ConcurrentLinkedQueue<>();

    private RptTaskManager() {
    }

    public static RptTaskManager getInstance() {
        if (instance == null) {
            synchronized (RptTaskManager.class) {
                if (instance == null) {
                    instance = new RptTaskManager();
                }
            }
        }
        return instance;
    }

    /**
     * Exposes a separate cached pool for callers that want work off the serial task thread.
     */
    public ExecutorService getCachedExecutor() {
        return cachedExecutor;
    }

    /**
     * 将任务加入队列，加入后立即触发执行
     */
    public void enqueue(RptTask task) {
        if (task == null) {
            return;
        }
        taskQueue.offer(task);
        drainQueue();
    }

    /**
     * 逐个从队列取出任务执行，保证串行
     */
    private void drainQueue() {
        if (taskQueue.isEmpty()) {
            return;
        }
        while (!taskQueue.isEmpty()) {
            RptTask task = taskQueue.poll();
            if (task != null) {
                try {
                    // A failure in the task or in onResult is logged, and the loop moves on to the
                    // next task.
                    task.onResult(
                            singleExecutor.submit(task).get()
                    );
                } catch (Exception ex) {
                    LogUtils.w(TAG, "check: err: " + ex);
                }
            }
        }
    }
}
