/*
 * Runtime-retained annotation for parameters and fields whose string value must be given, since it
 * declares no default.
 */
package com.quameria.inject.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 根据 ID 配置
 */
@Target({ ElementType.PARAMETER, ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface Qualifier {

    String value();
}
