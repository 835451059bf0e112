package com.quameria.fx.task;

import com.quameria.java.bean.timi.TimiCode;
import com.quameria.java.bean.timi.TimiException;

import javafx.concurrent.Task;

/**
 * 带守护线程任务
 * <p>设定多长时间没完成，则调用onTimeout 方法
 */
public abstract class RunAsyncDaemon<T> extends RunAsync<T> {

    /**
     * 超时
     */
    private final int timeout;

    /**
     * 完成标志
     */
    protected volatile boolean isCallBack;

    /**
     * 超时标志
     */
    protected boolean isTimeout;

    /**
     * 构造守护任务
     *
     * <p>将守护任务时间设置为默认（2000ms）
     */
    public RunAsyncDaemon() {
        this(2000);
    }

    /**
     * 构造守护任务
     *
     * @param timeout 守护任务时间
     */
    public RunAsyncDaemon(int timeout) {
        this.timeout = timeout;
    }

    @Override
    protected Task<T> createTask() {
        // Reuses the parent's task and listeners, then replaces the success and failure handlers
        // so they also set isCallBack, as cancelling does.
        super.createTask();
        // Flags are reset for every new run, so a restarted service is timed afresh.
        isTimeout = false;
        isCallBack = false;
        task.setOnSucceeded(e -> {
            isCallBack = true;
            // A null result fires no change on the new task's value, so lastT is taken here.
            lastT = task.getValue();
            onFinish();
            onFinish(lastT);
            onFinally();
        });
        task.setOnFailed(e -> {
            isCallBack = true;
            onFinally();
        });
        task.setOnCancelled(e -> isCallBack = true);
        // Each run starts a watcher thread; onTimeout runs on that thread, not the FX thread, if
        // the task has not ended within timeout ms. The task keeps running after a timeout.
        task.setOnRunning(e -> new Thread(() -> {
            try {
                Thread.sleep(timeout);
                if (!isCallBack) {
                    isTimeout = true;
                    onTimeout();
                }
            } catch (InterruptedException ex) {
                throw new TimiException(TimiCode.ERROR, "interrupted error", ex);
            }
        }).start());
        return task;
    }

    /**
     * 任务超时
     */
    protected abstract void onTimeout();
}
