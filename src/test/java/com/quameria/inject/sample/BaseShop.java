/*
 * Superclass of Shop that holds the call log; its post-construct has value 3, so it runs after
 * Shop's own two.
 */
package com.quameria.inject.sample;

import com.quameria.inject.annotation.PostConstruct;

import java.util.ArrayList;
import java.util.List;

public class BaseShop {

    public final List<String> calls = new ArrayList<>();

    @PostConstruct(3)
    void base() {
        calls.add("base");
    }
}
