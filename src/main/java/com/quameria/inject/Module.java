/*
 * Hook for @Import-listed classes to register beans into a BeanContext.
 */
package com.quameria.inject;

/**
 * 模块接口
 */
public interface Module {

    void configure(BeanContext context);

}
