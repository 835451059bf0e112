/*
 * Unchecked exception the bean scanner throws when a package, class, name or constructor cannot be
 * handled.
 */
package com.quameria.inject;

/**
 * 注入异常
 */
public class InjectException extends RuntimeException {

    public InjectException(String message) {
        super(message);
    }

    public InjectException(String message, Throwable cause) {
        super(message, cause);
    }
}
