/*
 * Describes how to obtain one bean: its name, declared type, scope, primary and lazy flags, and
 * either a constructor or a factory method with an optional configuration instance. It also lists
 * the post-construct methods to run afterwards. Instances are immutable and made only through the
 * nested Builder, which supplies defaults and checks required fields in build().
 */
package com.quameria.inject;

import com.quameria.inject.annotation.ScopeType;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

/**
 * Bean 定义
 */
public class BeanDefinition {

    private final String name;
    private final Class<?> type;
    private final ScopeType scope;
    private final boolean primary;
    private final boolean lazy;
    private final Constructor<?> constructor;
    private final Method factoryMethod;
    private final Object configInstance;
    private final List<Method> postConstructs;

    private BeanDefinition(Builder builder) {
        this.name = builder.name;
        this.type = builder.type;
        this.scope = builder.scope;
        this.primary = builder.primary;
        this.lazy = builder.lazy;
        this.constructor = builder.constructor;
        this.factoryMethod = builder.factoryMethod;
        this.configInstance = builder.configInstance;
        // The builder already holds an empty or copied list; wrapping it keeps callers of
        // getPostConstructs from modifying it.
        this.postConstructs = Collections.unmodifiableList(builder.postConstructs);
    }

    public String getName() {
        return name;
    }

    public Class<?> getType() {
        return type;
    }

    public ScopeType getScope() {
        return scope;
    }

    public boolean isPrimary() {
        return primary;
    }

    public boolean isLazy() {
        return lazy;
    }

    public Constructor<?> getConstructor() {
        return constructor;
    }

    public Method getFactoryMethod() {
        return factoryMethod;
    }

    public Object getConfigInstance() {
        return configInstance;
    }

    public List<Method> getPostConstructs() {
        return postConstructs;
    }

    /**
     * BeanFactory uses this to choose between invoking the factory method on its configuration
     * bean and calling the constructor.
     */
    public boolean isFactoryBean() {
        return factoryMethod != null;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private String name;
        private Class<?> type;
        /**
         * These defaults apply when a setter is not called: singleton scope, not primary, eagerly
         * created, no post-construct methods.
         */
        private ScopeType scope = ScopeType.SINGLETON;
        private boolean primary = false;
        private boolean lazy = false;
        private Constructor<?> constructor;
        private Method factoryMethod;
        private Object configInstance;
        private List<Method> postConstructs = Collections.emptyList();

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder type(Class<?> type) {
            this.type = type;
            return this;
        }

        public Builder scope(ScopeType scope) {
            this.scope = scope;
            return this;
        }

        public Builder primary(boolean primary) {
            this.primary = primary;
            return this;
        }

        public Builder lazy(boolean lazy) {
            this.lazy = lazy;
            return this;
        }

        public Builder constructor(Constructor<?> constructor) {
            this.constructor = constructor;
            return this;
        }

        public Builder factoryMethod(Method method) {
            this.factoryMethod = method;
            return this;
        }

        public Builder configInstance(Object instance) {
            this.configInstance = instance;
            return this;
        }

        /**
         * Null or empty input becomes the shared empty list. Otherwise List.copyOf takes a
         * snapshot, so later changes to the caller's list do not reach the definition, and a null
         * element causes a NullPointerException.
         */
        public Builder postConstructs(List<Method> methods) {
            if (methods == null || methods.isEmpty()) {
                this.postConstructs = Collections.emptyList();
            } else {
                this.postConstructs = List.copyOf(methods);
            }
            return this;
        }

        /**
         * Only name and type are checked. A definition may carry neither a constructor nor a
         * factory method, as registerSingleton produces for instances supplied directly.
         */
        public BeanDefinition build() {
            if (name == null || type == null) {
                throw new IllegalStateException("Bean name and type are required");
            }
            return new BeanDefinition(this);
        }
    }
}
