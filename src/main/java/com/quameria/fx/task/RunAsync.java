package com.quameria.fx.task;

import com.quameria.java.bean.Callback;
import com.quameria.java.bean.CallbackArg;
import com.quameria.java.bean.CallbackReturn;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

/**
 * 可中断任务
 * <p>
 * 实现 Service 的后台任务执行类，
 * 其回调支持 FX 的 UI 更新。<br>
 * <p>
 * 例：run(() -> {start}, () -> {end}).
 */
public abstract class RunAsync<T> extends Service<T> {

    /**
     * A new task is created on each start; this field always refers to the latest one.
     */
    protected PublicTask<T> task;

    /**
     * 上次成功返回值
     */
    protected T lastT;

    /**
     * 任务状态
     */
    protected boolean isInterrupted = false;

    @Override
    protected Task<T> createTask() {
        // The inner task delegates to this service's call(), so subclasses implement call()
        // instead of building tasks.
        task = new PublicTask<>() {
            @Override
            protected T call() throws Exception {
                return RunAsync.this.call();
            }
        };
        task.setOnScheduled(e -> isInterrupted = false);
        // Success order is onFinish(), then onFinish(lastT), then onFinally(); failure runs only
        // onFinally(), while onException comes from the exception listener.
        task.setOnSucceeded(e -> {
            // A null result fires no change on the new task's value, so lastT is taken here.
            lastT = task.getValue();
            onFinish();
            onFinish(lastT);
            onFinally();
            isInterrupted = false;
        });
        task.setOnFailed(e -> {
            onFinally();
            isInterrupted = false;
        });
        // Listeners fire on the FX thread, so onUpdate, onMessage, onProgress and onException may
        // touch the UI.
        task.valueProperty().addListener((obs, o, t) -> {
            lastT = t;
            onUpdate(t);
        });
        task.messageProperty().addListener((obs, o, msg) -> onMessage(msg));
        task.progressProperty().addListener((obs, o, p) -> onProgress(p.doubleValue()));
        // A cancelled task fires none of these success or failure callbacks, so onFinally is
        // skipped when interrupted.
        task.exceptionProperty().addListener((obs, o, e) -> onException(e));
        return task;
    }

    /**
     * 调用任务
     *
     * @return 任务结束返回值
     * @throws Exception 任务异常
     */
    protected abstract T call() throws Exception;

    /**
     * 更新任务值
     *
     * @param t 任务值
     */
    protected void update(T t) {
        // lastT is set at once on the calling thread; the value listener sets it again later on
        // the FX thread.
        lastT = t;
        task.updateValue(t); // 显式调用
    }

    /**
     * 更新进度
     *
     * @param progress 进度
     */
    protected void progress(double progress) {
        // Progress is relative to a maximum of 1, so callers pass fractions from 0 to 1.
        task.updateProgress(progress, 1D); // 显式调用
    }

    /**
     * 更新消息
     *
     * @param msg 消息
     */
    protected void message(String msg) {
        task.updateMessage(msg);
    }

    /**
     * 任务值更新
     *
     * <p>用于记录任务更新
     *
     * @param t 返回值
     */
    protected void onUpdate(T t) {}

    /**
     * 任务进度
     *
     * @param progress 进度
     */
    protected void onProgress(double progress) {}

    /**
     * 任务消息
     *
     * <p>用于进度描述或读取任务中状态
     *
     * @param msg 消息
     */
    protected void onMessage(String msg) {}

    /**
     * 任务成功完成
     */
    protected void onFinish() {}

    /**
     * 任务成功完成，并带有任务完成返回值
     * 如果任务出现异常，则不触发
     * 此方法，将调用onException，但之后也会
     * 触发onFinally 方法
     *
     * @param t 任务返回值
     */
    protected void onFinish(T t) {}

    /**
     * 任务异常
     *
     * <p>默认打印异常堆栈
     *
     * @param e 异常
     */
    protected void onException(Throwable e) {
        e.printStackTrace();
    }

    /**
     * 任务结束时调用的方法
     *
     * <p>用于做一些特定后续操作（如 UI 更新），不论任务
     * 成功还是失败
     */
    protected void onFinally() {}

    /**
     * Sets the flag before cancelling, so callbacks run during cancellation can see it.
     */
    public void interrupt() {
        isInterrupted = true;
        cancel();
    }

    /**
     * 延时后执行回调
     *
     * <p>回调未设置异常捕获，方法实际调用 {@link #run(Callback, Callback)}
     *
     * <p>例：later(所需完成事件, 3000)
     *
     * @param callback 延时结束后的回调
     * @param delay 延时
     */
    public static void later(Callback callback, long delay) {
        // The sleep runs on the background thread; the callback then runs as the finish callback
        // on the FX thread.
        run(() -> {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }, callback);
    }

    /**
     * 执行任务
     *
     * <p>回调未设置异常捕获，方法实际调用 {@link #run(Callback, Callback, CallbackArg)}
     *
     * <p>例：run(() -> {start})
     *
     * @param callback 任务回调
     */
    public static void run(Callback callback) {
        run(callback, null, null);
    }

    /**
     * 执行任务
     *
     * <p>持有回调参数
     *
     * <p>例：<br>
     * run(() -> {start}, () -> {end}),<br>
     *
     * 异常捕获为空，方法实际调用 {@link #run(Callback, Callback, CallbackArg)}
     *
     * @param asyncCallback 任务回调
     * @param finishCallback 完成回调
     */
    public static void run(Callback asyncCallback, Callback finishCallback) {
        run(asyncCallback, finishCallback, null);
    }

    /**
     * 执行任务
     *
     * <p>例：<br>
     * run(() -> {start}, e -> {error}),<br>
     *
     * 完成回调为空，方法实际调用 {@link #run(Callback, Callback, CallbackArg)}
     *
     * @param asyncCallback 任务回调
     * @param exceptionCallback 异常回调
     */
    public static void run(Callback asyncCallback, CallbackArg<Throwable> exceptionCallback) {
        run(asyncCallback, null, exceptionCallback);
    }

    /**
     * 执行任务
     *
     * <p>持有回调参数
     *
     * <p>例：<br>
     * run(() -> {start}, () -> {end}, {error}),<br>
     * run(() -> {start}, () -> {end}, null),<br>
     * run(() -> {start}, null, e -> {error})
     *
     * <p>完成回调与异常回调可为空。
     *
     * @param asyncCallback 任务回调
     * @param finishCallback 完成回调
     * @param exceptionCallback 异常回调
     * @see Callback
     */
    private static void run(Callback asyncCallback, Callback finishCallback, CallbackArg<Throwable> exceptionCallback) {
        // Each call creates and starts a fresh service; no reference is kept, so it cannot be
        // cancelled later.
        new RunAsync<Void>() {
            @Override
            protected Void call() {
                asyncCallback.handler();
                return null;
            }

            @Override
            protected void onFinish() {
                // Exceptions from the finish callback are printed rather than thrown into the FX
                // event dispatch.
                try {
                    if (finishCallback != null) {
                        finishCallback.handler();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onException(Throwable e) {
                // With a null exception callback, failures get the default stack trace.
                if (exceptionCallback != null) {
                    exceptionCallback.handler(e);
                } else {
                    super.onException(e);
                }
            }
        }.start();
    }

    /**
     * 执行任务
     *
     * <p>持有返回值
     *
     * @param asyncCallback 任务回调
     * @param finishCallback 完成回调
     * @param <T> 返回值
     */
    public static <T> void callbackReturn(CallbackReturn<T> asyncCallback, CallbackArg<T> finishCallback) {
        new RunAsync<T>() {
            @Override
            protected T call() {
                return asyncCallback.handler();
            }

            @Override
            protected void onFinish(T t) {
                // finishCallback must not be null; it gets the value the task last published,
                // which is the call() result on success.
                finishCallback.handler(t);
            }
        }.start();
    }
}
