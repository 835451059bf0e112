package com.quameria.inject.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 导入模块或配置类，放在入口类上
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Import {

    /**
     * Module classes are instantiated and configure the context; any other class goes through the
     * scanner.
     */
    Class<?>[] value();
}
