/*
 * Contract with two components, HelloGreeter and HiGreeter, used to test choosing among
 * candidates.
 */
package com.quameria.inject.sample;

public interface Greeter {

    String greet();
}
