/*
 * Component whose constructor needs an Egg, the other half of the cycle.
 */
package com.quameria.inject.cycle;

import com.quameria.inject.annotation.Component;

@Component
public class Hen {

    public Hen(Egg egg) {}
}
