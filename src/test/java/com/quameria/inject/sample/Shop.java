/*
 * Component built through all three injection stages, with calls recording its post-constructs for
 * the test.
 */
package com.quameria.inject.sample;

import com.quameria.inject.annotation.Component;
import com.quameria.inject.annotation.Inject;
import com.quameria.inject.annotation.PostConstruct;

/**
 * Built through its constructor, then fields, then post-constructs in value order.
 */
@Component
public class Shop extends BaseShop {

    public final Ticket ticket;

    @Inject
    public Greeter greeter;

    @Inject
    public String greeting;

    @Inject
    public SampleModule module;

    /**
     * Ticket is prototype-scoped, so this instance is Shop's own and differs from any looked up
     * later.
     */
    public Shop(Ticket ticket) {
        this.ticket = ticket;
    }

    @PostConstruct(2)
    void second() {
        calls.add("second");
    }

    /**
     * Has value 1 and reads greeting, which shows that fields are injected before any
     * post-construct runs; being private does not stop it from being called.
     */
    @PostConstruct(1)
    private void first() {
        calls.add("first " + greeting);
    }
}
