/*
 * Runtime-retained type annotation pairing a ScopeType value, SINGLETON by default, with a lazy
 * flag that defaults to false.
 */
package com.quameria.inject.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 设定类作用域
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Scope {

    /**
     * 作用域类型
     */
    ScopeType value() default ScopeType.SINGLETON;

    boolean lazy() default false;
}
