/*
 * Primary Greeter, chosen when a Greeter is requested by type alone without a qualifier.
 */
package com.quameria.inject.sample;

import com.quameria.inject.annotation.Component;
import com.quameria.inject.annotation.Primary;

@Primary
@Component
public class HelloGreeter implements Greeter {

    @Override
    public String greet() {
        return "hello";
    }
}
