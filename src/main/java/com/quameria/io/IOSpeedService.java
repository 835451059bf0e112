/*
 * Measures throughput for named items and for an overall total, and reports each interval's change
 * to listeners. Callers take the shared instance from getInstance, create items, push amounts into
 * them and call start to run a daemon Timer. Each tick walks every item and passes its change
 * since the last tick to that item's listeners, adding ±salt jitter when the value moved, and then
 * does the same for the total. The total grows only through a listener that createItem attaches to
 * each item, so it includes item jitter and the item pass must come before the total pass.
 * Listener lists are locked on the list objects themselves.
 */
package com.quameria.io;

import com.quameria.java.TimiJava;
import com.quameria.java.bean.CallbackArg;
import com.quameria.utils.Calc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;
import lombok.Setter;

/**
 * IO 速度计算器，注意：
 * <li>调用 start() 后才开始统计</li>
 * <li>默认每 1 秒统计</li>
 * <li>监听器中的 buffer 为每个间隔内的增量，而非缓冲区值</li>
 */
public class IOSpeedService {

    /** 单例 */
    private static IOSpeedService service;
    /** 计时器，每隔 interval 时间计算一次 */
    private Timer timer;
    /** 总缓冲数量 */
    private double totalBuffer, totalBufferOld;
    /** 单项缓冲数量 */
    private final Map<String, Item> items = new ConcurrentHashMap<>();
    /** 是否正在运行 */
    @Getter
    private boolean isRunning;
    /** 误差值生成随机因子 */
    @Setter
    @Getter
    private long salt;
    /** 缓冲监听器 */
    private final List<CallbackArg<Double>> bufferListeners = new ArrayList<>();

    /**
     * 私有实例化
     */
    private IOSpeedService() {}

    /**
     * 开始计算，间隔为 1000ms
     */
    public void start() {
        // One-second period, so listeners receive per-second deltas.
        start(1000);
    }

    /**
     * 开始计算
     *
     * @param interval 计算间隔，单位：ms
     */
    public void start(int interval) {
        // Any earlier timer is cancelled first, so a second start replaces the schedule instead of
        // adding another task.
        if (timer != null) shutdown();
        // A daemon timer does not keep the JVM alive on its own.
        timer = new Timer(true);
        // Delay 0 fires the first tick at once; fixed-rate scheduling tries to catch up if a tick
        // runs late.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                for (Map.Entry<String, Item> entry : items.entrySet()) {
                    Item item = entry.getValue();
                    // Read once so the delta and the new bufferOld use the same snapshot; a push
                    // landing mid-tick is counted on the next tick.
                    double buffer = item.buffer;
                    synchronized (item.bufferListeners) {
                        // 有变化时加入 ±salt 的随机抖动
                        long jitter = 0L;
                        // Jitter is added only when the value changed, so an idle item reports
                        // exactly 0. Example: buffer 5000, bufferOld 3000, salt 0 gives listeners
                        // 2000.
                        if (buffer != item.bufferOld) {
                            jitter = Calc.random(-salt, salt);
                        }
                        for (int i = 0; i < item.bufferListeners.size(); i++) {
                            item.bufferListeners.get(i).handler(buffer - item.bufferOld + jitter);
                        }
                    }
                    // Updated after the listeners run, so the next tick measures from this
                    // snapshot.
                    item.bufferOld = buffer;
                }
                // Runs after the item loop because the item listeners added this tick's deltas
                // into totalBuffer just above.
                synchronized (bufferListeners) {
                    // 有变化时加入 ±salt 的随机抖动
                    long jitter = 0L;
                    if (totalBuffer != totalBufferOld) {
                        jitter = Calc.random(-salt, salt);
                    }
                    for (int i = 0; i < bufferListeners.size(); i++) {
                        bufferListeners.get(i).handler(totalBuffer - totalBufferOld + jitter);
                    }
                }
                // Unlike the item pass, totalBuffer is read again here, so anything added after
                // the listeners ran is treated as already reported.
                totalBufferOld = totalBuffer;
            }
        }, 0, interval);
        isRunning = true;
    }

    /**
     * 创建统计项
     *
     * @return 统计项
     */
    public Item createItem() {
        return createItem(null);
    }

    /**
     * 创建统计项
     *
     * @param customID 自定义键，null 或空为自动生成
     * @return 统计项
     */
    public Item createItem(String customID) {
        Item item = new Item(customID);
        // This listener is what feeds totalBuffer; it is the first entry in every item's list. An
        // existing id is replaced in the map and stops being ticked.
        item.bufferListeners.add(d -> totalBuffer += d);
        items.put(item.id, item);
        return item;
    }

    /**
     * 获取统计项
     *
     * @param id ID
     * @return 统计项，null 为未找到
     */
    public Item item(String id) {
        return items.get(id);
    }

    /**
     * 重置总计数据，但不会停止统计
     */
    public void reset() {
        // Only the totals are cleared; item buffers keep counting, so the next tick's total delta
        // is whatever the items add.
        totalBuffer = 0;
        totalBufferOld = 0;
    }

    /**
     * 结束计算
     */
    public void shutdown() {
        if (timer != null) {
            timer.cancel();
            // Setting timer to null lets a later start skip the shutdown step; isRunning goes
            // false even if start never ran.
            timer.purge();
            timer = null;
        }
        isRunning = false;
    }

    /**
     * 获取单例实例
     *
     * @return 单例
     */
    public static synchronized IOSpeedService getInstance() {
        // Lazily created under the class lock so concurrent callers share one instance.
        if (service == null) {
            service = new IOSpeedService();
        }
        return service;
    }

    /**
     * 添加统计监听器
     *
     * @param bufferListener 累计接收速度监听器
     */
    public void addBufferListener(CallbackArg<Double> bufferListener) {
        synchronized (bufferListeners) {
            bufferListeners.add(bufferListener);
        }
    }

    /**
     * 移除统计监听器
     *
     * @param bufferListener 累计接收速度监听器
     */
    public void removeBufferListener(CallbackArg<Double> bufferListener) {
        synchronized (bufferListeners) {
            bufferListeners.remove(bufferListener);
        }
    }

    /**
     * 获取总缓冲数量
     *
     * @return 总缓冲数量
     */
    public double getTotalBuffer() {
        return totalBuffer;
    }

    /**
     * 统计项
     */
    public static final class Item {
        /** 唯一 ID  */
        String id;
        /** 缓冲区 */
        double buffer, bufferOld;
        /** 缓冲监听器 */
        final List<CallbackArg<Double>> bufferListeners;

        /**
         * 实例化
         *
         * @param customID 自定义 ID（null 或 空白为自动）
         */
        Item(String customID) {
            if (TimiJava.isEmpty(customID)) {
                id = UUID.randomUUID().toString();
            } else {
                id = customID;
            }
            buffer = 0;
            bufferListeners = new ArrayList<>();
        }

        /**
         * 统计加 buffer 大小
         *
         * @param buffer 累计 buffer 大小
         */
        public void push(double buffer) {
            // Adds to the running value instead of replacing it; negative amounts lower it.
            this.buffer += buffer;
        }

        /**
         * 重置当前数据
         */
        public void reset() {
            // Zeroing both makes the next tick report 0 for this item unless it is pushed again;
            // totals already counted stay in totalBuffer.
            buffer = 0;
            bufferOld = 0;
        }

        /**
         * 添加统计监听器
         *
         * @param bufferListener 累计接收速度监听器
         */
        public void addBufferListener(CallbackArg<Double> bufferListener) {
            synchronized (bufferListeners) {
                bufferListeners.add(bufferListener);
            }
        }

        /**
         * 移除统计监听器
         *
         * @param bufferListener 累计接收速度监听器
         */
        public void removeBufferListener(CallbackArg<Double> bufferListener) {
            synchronized (bufferListeners) {
                bufferListeners.remove(bufferListener);
            }
        }
    }
}
