/*
 * Makes Task's protected update methods public so code outside the task can push a value, progress
 * and message. Each override only delegates to Task, which passes the update to the JavaFX thread.
 */
package com.quameria.fx.task;

import javafx.concurrent.Task;

/**
 * 公开更新方法的任务
 * <p>
 * 使外部（如 {@link RunAsync}、{@link RunAsyncScheduled}）可以更新任务的值、进度和消息。
 */
public abstract class PublicTask<T> extends Task<T> {

    @Override
    public void updateValue(T value) {
        super.updateValue(value);
    }

    @Override
    public void updateProgress(double workDone, double max) {
        super.updateProgress(workDone, max);
    }

    @Override
    public void updateMessage(String message) {
        super.updateMessage(message);
    }
}
