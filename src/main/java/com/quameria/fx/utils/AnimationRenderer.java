package com.quameria.fx.utils;

import com.quameria.fx.task.RunAsyncScheduled;
import com.quameria.java.bean.Callback;
import com.quameria.java.bean.CallbackArg;

import java.util.Iterator;
import java.util.LinkedList;

import javafx.animation.AnimationTimer;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.util.Duration;

import lombok.Getter;

/**
 * 动画渲染帧工具
 *
 * @see AnimationTimer
 */
public class AnimationRenderer {

    /**
     * Render callbacks and animations are guarded by locking the list itself, because render and
     * addRenderCallback may run off the FX thread while handle iterates. handle iterates copies, so
     * a callback may add or remove callbacks and animations during a pulse.
     */
    protected final LinkedList<CallbackArg<Double>> renderCallbacks;
    protected final LinkedList<Animation> animations;
    protected final AnimationTimer timer;
    protected final DoubleProperty mpf;
    protected final IntegerProperty fps;
    protected final RunAsyncScheduled<?> statusTimer;
    private double nowNanos, lastNanos, deltaNanos, deltaSecond;
    /**
     * NPF is nanoseconds per frame at prefFPS, e.g. 60 fps gives about 16,666,667 ns; betweenNanos
     * is the raw gap between the last two timer pulses.
     */
    private double betweenNanos, NPF; // 帧间纳秒时间
    @Getter
    private int prefFPS;

    public AnimationRenderer() {
        this(60);
    }

    public AnimationRenderer(int prefFPS) {
        setPrefFPS(prefFPS);
        fps = new SimpleIntegerProperty(0);
        mpf = new SimpleDoubleProperty(0);
        renderCallbacks = new LinkedList<>();
        animations = new LinkedList<>();
        timer = new AnimationTimer() {

            @Override
            public void handle(long now) {
                nowNanos = now;

                // The first pulse after start only records lastNanos, since there is no previous
                // timestamp to measure a gap from.
                if (0 < lastNanos) {
                    deltaNanos += betweenNanos = (nowNanos - lastNanos); // 累积间隔纳秒

                    // Pulses arriving faster than prefFPS just accumulate time; callbacks fire
                    // only once a full frame interval has built up, which caps the render rate
                    // near prefFPS.
                    if (NPF <= deltaNanos) { // 间隔是否已到下一帧
                        deltaSecond = deltaNanos * 1E-9; // ns -> s

                        synchronized (renderCallbacks) {
                            for (CallbackArg<Double> callback : new LinkedList<>(renderCallbacks)) {
                                callback.handler(deltaSecond); // 以 s 为单位的两次渲染时间间隔
                            }
                        }
                        synchronized (animations) {
                            Iterator<Animation> it = new LinkedList<>(animations).iterator();
                            while (it.hasNext()) {
                                Animation animation = it.next();

                                // An expired animation is given progress exactly 1 before removal,
                                // so callers always see the end state even if the last pulse
                                // overshoots diedAt.
                                if (animation.diedAt < millis()) {
                                    animation.callback.handler(deltaSecond, 1);

                                    if (animation.onFinishedEvent != null) {
                                        animation.onFinishedEvent.handler();
                                    }
                                    animations.remove(animation);
                                } else {
                                    // Progress is elapsed ms over ttl, e.g. 250 ms into a 1000 ms
                                    // animation gives 0.25; a zero duration is caught by the
                                    // diedAt check on a later pulse, while a pulse at exactly
                                    // diedAt divides by zero.
                                    animation.callback.handler(
                                        deltaSecond, (millis() - animation.startAt) / animation.ttl);
                                }
                            }
                        }
                        // Keeping the sub-frame remainder stops the frame schedule from drifting,
                        // e.g. with NPF 16.67 ms and 20 ms accumulated, 3.33 ms carries into the
                        // next frame.
                        deltaNanos %= NPF; // 保留一帧以下的纳秒余数
                    }
                }
                lastNanos = nowNanos;
            }
        };

        // 统计 FPS / MPF
        statusTimer = RunAsyncScheduled.finish(Duration.seconds(1), new Callback() {

            long total = 0, old = 0;

            {
                // Each fired frame increments total, so the count difference over the one-second
                // status period is the achieved FPS.
                renderCallbacks.add(_ -> total++);
            }

            @Override
            public void handler() {
                // MPF reports only the most recent pulse gap, not an average over the second.
                mpf.set(betweenNanos * 1E-6); // ns -> ms
                fps.set((int) (total - old));
                old = total;
            }
        });
    }

    /**
     * 启动帧率渲染器
     */
    public void start() {
        lastNanos = 0;
        nowNanos = 0;
        // Seeding deltaNanos with one full frame makes the first measured pulse render immediately
        // instead of waiting a whole interval.
        deltaNanos = NPF;
        timer.start();
    }

    /**
     * 停止帧率渲染器
     */
    public void stop() {
        timer.stop();
    }

    /**
     * 动画渲染
     *
     * @param duration 渲染时长
     * @param callback 渲染回调，deltaSecond 为两帧间隔时间，单位为秒，1 为渲染结束
     */
    public void render(Duration duration, AnimationCallback callback) {
        render(duration, callback, null);
    }

    /**
     * 动画渲染
     *
     * @param duration        渲染时长
     * @param callback        渲染回调，deltaSecond 为两帧间隔时间，单位为秒，1 为渲染结束
     * @param onFinishedEvent 渲染完成事件回调
     */
    public void render(Duration duration, AnimationCallback callback, Callback onFinishedEvent) {
        synchronized (animations) {
            Animation animation = new Animation();
            // Start time is read from the pulse clock (System.nanoTime) at this call, not from the
            // last pulse, so progress runs from here even before start or while stopped.
            animation.startAt = System.nanoTime() * 1E-6; // ms
            animation.diedAt = animation.startAt + duration.toMillis();
            animation.ttl = duration.toMillis();
            animation.callback = callback;
            animation.onFinishedEvent = onFinishedEvent;
            animations.add(animation);
        }
    }

    /**
     * 添加渲染回调，需要手动释放回调资源
     *
     * @param callback 渲染回调，deltaSecond 为两帧间隔时间，单位为秒
     */
    public void addRenderCallback(CallbackArg<Double> callback) {
        synchronized (renderCallbacks) {
            renderCallbacks.add(callback);
        }
    }

    /**
     * 删除渲染回调
     *
     * @param callback 渲染回调
     */
    public void removeRenderCallback(CallbackArg<Double> callback) {
        synchronized (renderCallbacks) {
            renderCallbacks.remove(callback);
        }
    }

    /**
     * 设置期望帧率
     *
     * @param prefFPS 期望帧率
     */
    public void setPrefFPS(int prefFPS) {
        if (prefFPS < 1) {
            throw new IllegalArgumentException("pref fps can not less then 1");
        }
        this.prefFPS = prefFPS;
        // Stored as a double so non-divisor rates such as 144 fps keep their fractional
        // nanoseconds.
        NPF = (1_000_000_000.0 / prefFPS);
    }

    /**
     * @return 渲染毫秒每帧
     */
    public double getMPF() {
        return mpf.get();
    }

    public ReadOnlyDoubleProperty mpfProperty() {
        return mpf;
    }

    /**
     * @return 渲染帧每秒
     */
    public int getFPS() {
        return fps.get();
    }

    public ReadOnlyIntegerProperty fpsProperty() {
        return fps;
    }

    /**
     * @return 渲染时间差，此为上次渲染间隔到这次后过去的纳秒数
     */
    public double deltaNanos() {
        return deltaNanos;
    }

    /**
     * @return 渲染时间差，但以毫秒为单位
     */
    public double deltaMillis() {
        return deltaNanos * 1E-6;
    }

    /**
     * @return 渲染时间差，但以秒为单位
     */
    public double deltaSecond() {
        return deltaNanos * 1E-9;
    }

    /**
     * @return 当前渲染纳秒
     */
    public double nanos() {
        return nowNanos;
    }

    /**
     * @return 当前渲染毫秒
     */
    public double millis() {
        return nowNanos * 1E-6;
    }

    /**
     * @return 当前渲染秒
     */
    public double second() {
        return nowNanos * 1E-9;
    }

    /**
     * All times are in milliseconds on the renderer's pulse clock.
     */
    public static class Animation {

        double diedAt; // 停止渲染：毫秒
        double startAt; // 开始渲染：毫秒
        double ttl; // 动画时长：毫秒
        AnimationCallback callback;
        Callback onFinishedEvent;

    }

    public interface AnimationCallback {

        /**
         * 动画渲染回调
         *
         * @param deltaSecond 自上次渲染过去的秒数
         * @param progress 当前进度：0 ~ 1，如果与上次进度相同请跳过处理
         */
        void handler(double deltaSecond, double progress);
    }
}
