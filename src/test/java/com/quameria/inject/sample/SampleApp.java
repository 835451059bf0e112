package com.quameria.inject.sample;

import com.quameria.inject.annotation.Import;
import com.quameria.inject.annotation.TimiInjectApplication;

/**
 * Test application: scans its own package and imports a module.
 */
@TimiInjectApplication
@Import(SampleModule.class)
public class SampleApp {}
