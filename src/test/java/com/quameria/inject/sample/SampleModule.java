/*
 * Module imported by SampleApp that adds this very instance to the context as singleton
 * "sampleModule", so Shop's module field and lookups by that name get this object.
 */
package com.quameria.inject.sample;

import com.quameria.inject.BeanContext;
import com.quameria.inject.Module;

/**
 * Registers itself as a bean.
 */
public class SampleModule implements Module {

    @Override
    public void configure(BeanContext context) {
        context.registerSingleton("sampleModule", this);
    }
}
