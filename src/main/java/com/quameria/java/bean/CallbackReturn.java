package com.quameria.java.bean;

/**
 * 无参带返回值回调
 *
 * @param <T> 返回值类型
 */
@FunctionalInterface
public interface CallbackReturn<T> {

    /**
     * 回调处理
     *
     * @return 返回值
     */
    T handler();
}
