package com.quameria.utils;

import java.util.concurrent.ThreadLocalRandom;

/**
 * 计算
 */
public class Calc {

    /**
     * 四舍五入
     *
     * @param value 值
     * @return 最接近的整数，.5 向上取整
     */
    public static int round(double value) {
        // Math.round returns long; values beyond int range are cut by the cast. round(-2.5) gives
        // -2.
        return (int) Math.round(value);
    }

    /**
     * 向下取整
     *
     * @param value 值
     * @return 不大于该值的最大整数
     */
    public static int floor(double value) {
        return (int) Math.floor(value);
    }

    /**
     * 随机整数
     *
     * @param min 最小值（含）
     * @param max 最大值（含）
     * @return [min, max] 内的随机数，min 与 max 相等时返回 min
     */
    public static long random(long min, long max) {
        // The bound is exclusive, hence max + 1; min above max, or max at Long.MAX_VALUE where max
        // + 1 wraps, makes nextLong throw.
        return ThreadLocalRandom.current().nextLong(min, max + 1);
    }
}
