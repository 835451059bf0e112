/*
 * Component whose constructor needs a Hen, forming a cycle with Hen.
 */
package com.quameria.inject.cycle;

import com.quameria.inject.annotation.Component;

@Component
public class Egg {

    public Egg(Hen hen) {}
}
