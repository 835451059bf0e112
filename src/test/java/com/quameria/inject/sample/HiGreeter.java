/*
 * Greeter registered under the name "hi", reached only through that qualifier.
 */
package com.quameria.inject.sample;

import com.quameria.inject.annotation.Service;

@Service("hi")
public class HiGreeter implements Greeter {

    @Override
    public String greet() {
        return "hi";
    }
}
