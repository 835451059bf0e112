package com.quameria.java.bean;

/**
 * 带参无返回值回调
 *
 * @param <T> 参数类型
 */
@FunctionalInterface
public interface CallbackArg<T> {

    /**
     * 回调处理
     *
     * @param t 参数
     */
    void handler(T t);
}
