package com.quameria.java.bean;

/**
 * 带参带返回值回调
 *
 * @param <T> 参数类型
 * @param <R> 返回值类型
 */
@FunctionalInterface
public interface CallbackArgReturn<T, R> {

    /**
     * 回调处理
     *
     * @param t 参数
     * @return 返回值
     */
    R handler(T t);
}
