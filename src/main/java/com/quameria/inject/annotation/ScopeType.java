package com.quameria.inject.annotation;

/**
 * 作用域
 */
public enum ScopeType {
    /** 单例 */
    SINGLETON,

    /** 原型 */
    PROTOTYPE
}
