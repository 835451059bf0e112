package com.quameria.inject.sample;

import com.quameria.inject.annotation.Bean;
import com.quameria.inject.annotation.Configuration;
import com.quameria.inject.annotation.Qualifier;

/**
 * Two String beans; the second takes a qualified and a name-matched parameter. Named, yet found by its class name.
 */
@Configuration("samples")
public class SampleConfig {

    /**
     * Named after its method, so the parameter "name" below matches it.
     */
    @Bean
    public String name() {
        return "timi";
    }

    @Bean("greeting")
    public String hello(@Qualifier("hi") Greeter greeter, String name) {
        return greeter.greet() + " " + name;
    }
}
