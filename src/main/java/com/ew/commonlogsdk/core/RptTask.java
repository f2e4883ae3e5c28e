/*
 * Wraps a Callable with a name and an optional result callback. call only delegates, so running
 * the work and then passing its value to onResult is the runner's job.
 */
package com.ew.commonlogsdk.core;

import com.ew.commonlogsdk.open.SimpleCallback;

import java.util.concurrent.Callable;

/**
 * RptTaskManager 串行执行的任务: call 在任务线程执行, onResult 把结果交给回调
 */
public class RptTask<T> implements Callable<T> {

    private final String name;
    private final Callable<T> task;
    private final SimpleCallback<T> callback;

    public RptTask(String name, Callable<T> task, SimpleCallback<T> callback) {
        this.name = name;
        this.task = task;
        this.callback = callback;
    }

    @Override
    public T call() throws Exception {
        return task.call();
    }

    public void onResult(T result) {
        // Does nothing when no callback was given.
        if (callback != null) {
            callback.callback(result);
        }
    }

    @Override
    public String toString() {
        return "RptTask{" + name + '}';
    }
}
