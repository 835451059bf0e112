/*
 * Runtime-retained method annotation holding a single int value that defaults to 0 when left
 * unset.
 */
package com.quameria.inject.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记为生命函数，执行顺序取决于 value 值
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PostConstruct {

    int value() default 0;
}
