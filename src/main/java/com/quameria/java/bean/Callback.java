package com.quameria.java.bean;

/**
 * 无参无返回值回调
 */
@FunctionalInterface
public interface Callback {

    /**
     * 回调处理
     */
    void handler();
}
