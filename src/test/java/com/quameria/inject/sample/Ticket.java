/*
 * Prototype-scoped component, so each lookup and each injection gets a new instance.
 */
package com.quameria.inject.sample;

import com.quameria.inject.annotation.Component;
import com.quameria.inject.annotation.Scope;
import com.quameria.inject.annotation.ScopeType;

@Component
@Scope(ScopeType.PROTOTYPE)
public class Ticket {}
