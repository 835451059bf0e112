package com.quameria.fx.task;

import com.quameria.java.bean.Callback;
import com.quameria.java.bean.CallbackArg;
import com.quameria.java.bean.CallbackReturn;

import javafx.concurrent.ScheduledService;
import javafx.concurrent.Task;
import javafx.util.Duration;

/**
 * 重复计划任务
 *
 * <p>例：重复性：每 2000 毫秒，开始任务：
 * RunAsyncScheduled.call(Duration.millis(2000), () -> {
 *     // 其他代码
 * });
 *
 * <p>或任务结束时回调：
 * RunAsyncScheduled.finish(task -> {
 *     pl(task);
 * }, () -> {
 * });
 */
public abstract class RunAsyncScheduled<T> extends ScheduledService<T> {

    /**
     * ScheduledService builds a new task per cycle; this field always holds the current one.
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

    public RunAsyncScheduled() {}

    /**
     * The period is the delay between the end of one run and the start of the next.
     */
    public RunAsyncScheduled(Duration period) {
        setPeriod(period);
    }

    @Override
    protected Task<T> createTask() {
        task = new PublicTask<>() {
            @Override
            protected T call() throws Exception {
                return RunAsyncScheduled.this.call();
            }
        };
        task.setOnRunning(e -> onRunning());
        // These handlers fire once per cycle, so onFinish and onFinally repeat on each period.
        task.setOnSucceeded(e -> {
            // A null result fires no change on the new task's value, so lastT is taken here; the
            // next cycle's task is already made, so the value comes from lastValue.
            lastT = getLastValue();
            onFinish();
            onFinish(lastT);
            onFinally();
            isInterrupted = false;
        });
        task.setOnFailed(e -> {
            onFinally();
            isInterrupted = false;
        });
        task.valueProperty().addListener((obs, o, t) -> {
            lastT = t;
            onUpdate(t);
        });
        task.progressProperty().addListener((obs, o, p) -> onUpdateProgress(p.doubleValue()));
        task.exceptionProperty().addListener((obs, o, e) -> onException(e));
        return task;
    }

    // onScheduled runs on the FX thread once before every cycle: the service's state turns
    // SCHEDULED once per run, while the Task fires its SCHEDULED event twice.
    @Override
    protected void scheduled() {
        onScheduled();
        isInterrupted = false;
    }

    /**
     * The default does nothing and returns null, so subclasses need only override hooks such as
     * onFinish.
     */
    protected T call() throws Exception {
        return null;
    }

    /**
     * 任务安排中
     *
     * <p>在 ScheduledService 使用时再调用此方法
     */
    protected void onScheduled() {}

    /**
     * 任务开始时
     */
    protected void onRunning() {}

    /**
     * 更新任务值
     *
     * @param t 任务值
     */
    protected void update(T t) {
        lastT = t;
        // lastT is updated before publishing, so onFinish(lastT) sees the value even if the
        // listener has not yet fired.
        task.updateValue(t); // 显式调用
    }

    /**
     * 更新进度
     *
     * @param progress 进度
     */
    protected void progress(double progress) {
        task.updateProgress(progress, 1D); // 显式调用
    }

    /**
     * 更新任务进行数据
     *
     * <p>用于记录任务更新
     *
     * @param t 返回值
     */
    protected void onUpdate(T t) {}

    /**
     * 更新任务进度
     *
     * @param progress 进度
     */
    protected void onUpdateProgress(double progress) {}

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
     * 任务结束时调用的方法
     *
     * <p>用于做一些特定后续操作（如 UI 更新），不论任务
     * 成功还是失败
     */
    protected void onFinally() {}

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

    public void interrupt() {
        isInterrupted = true;
        cancel();
    }

    /**
     * 重复任务
     *
     * <p>此种做法用于某些任务需要同时创建，且需要保留对象
     *
     * @param period 重复间隔
     * @param asyncCallback 任务回调
     */
    public static RunAsyncScheduled<Void> call(Duration period, Callback asyncCallback) {
        // The returned instance is the only handle for interrupt(); dropping it leaves the task
        // repeating.
        final RunAsyncScheduled<Void> scheduled = new RunAsyncScheduled<>() {
            @Override
            protected Void call() {
                asyncCallback.handler();
                return null;
            }
        };
        scheduled.setPeriod(period);
        scheduled.start();
        return scheduled;
    }

    /**
     * 重复任务
     *
     * <p>任务完成后调用
     *
     * @param period 重复间隔
     * @param asyncCallback 任务回调
     */
    public static RunAsyncScheduled<Void> finish(Duration period, Callback asyncCallback) {
        final RunAsyncScheduled<Void> scheduled = new RunAsyncScheduled<>() {
            @Override
            protected Void call() throws Exception {
                // Keeps the default empty call(), so the cycle exists only to trigger onFinish.
                return super.call();
            }

            @Override
            protected void onFinish() {
                asyncCallback.handler();
            }
        };
        scheduled.setPeriod(period);
        scheduled.start();
        return scheduled;
    }

    /**
     * 重复任务
     *
     * <p>返回值
     *
     * @param period 重复间隔
     * @param asyncCallback 任务回调
     * @param finishCallback 完成回调
     * @param <T> 返回值
     */
    public static <T> RunAsyncScheduled<T> call(Duration period, CallbackReturn<T> asyncCallback, CallbackArg<T> finishCallback) {
        final RunAsyncScheduled<T> scheduled = new RunAsyncScheduled<>() {
            @Override
            protected T call() {
                return asyncCallback.handler();
            }

            @Override
            protected void onFinish(T t) {
                finishCallback.handler(t);
            }
        };
        scheduled.setPeriod(period);
        scheduled.start();
        return scheduled;
    }

    /**
     * 重复任务
     *
     * 任务安排时调用
     *
     * @param scheduleEvent 安排事件
     * @param asyncCallback 任务回调
     */
    public static RunAsyncScheduled<Void> call(CallbackArg<RunAsyncScheduled<Void>> scheduleEvent, Callback asyncCallback) {
        final RunAsyncScheduled<Void> scheduled = new RunAsyncScheduled<>() {
            @Override
            protected void onScheduled() {
                // No period is set here; the handler receives the service and can set its period
                // or cancel it.
                scheduleEvent.handler(this);
            }

            @Override
            protected Void call() {
                asyncCallback.handler();
                return null;
            }
        };
        scheduled.start();
        return scheduled;
    }

    /**
     * 重复任务
     *
     * 任务结束时调用
     *
     * @param scheduleEvent 安排事件
     * @param finishCallback 完成事件
     * @return 执行类
     */
    public static RunAsyncScheduled<Void> finish(CallbackArg<RunAsyncScheduled<Void>> scheduleEvent, Callback finishCallback) {
        final RunAsyncScheduled<Void> scheduled = new RunAsyncScheduled<>() {
            @Override
            protected void onScheduled() {
                scheduleEvent.handler(this);
            }

            @Override
            protected Void call() {
                // The empty call() makes each cycle just a timer tick for finishCallback.
                return null;
            }

            @Override
            protected void onFinish() {
                finishCallback.handler();
            }
        };
        scheduled.start();
        return scheduled;
    }
}
