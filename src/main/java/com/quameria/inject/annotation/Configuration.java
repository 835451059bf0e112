/*
 * Runtime-retained type annotation, itself meta-annotated with @Component, holding an optional
 * string value that defaults to empty.
 */
package com.quameria.inject.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 配置类
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Component
public @interface Configuration {

    String value() default "";
}
