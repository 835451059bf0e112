/*
 * Creates and hands out beans described by the definitions in a BeanContext. A lookup by name
 * returns a cached singleton if present; otherwise createBean builds the instance through its
 * constructor or through a factory method on its configuration bean. Each parameter and each
 * @Inject field is resolved by recursive getBean calls, then singletons are stored and
 * post-construct methods run. The creating set tracks the chain of beans under construction to
 * detect cycles, and counts and timings go into the shared StartupStatistics.
 */
package com.quameria.inject;

import com.quameria.inject.annotation.Inject;
import com.quameria.inject.annotation.Qualifier;
import com.quameria.inject.annotation.ScopeType;
import com.quameria.java.ref.Ref;
import com.quameria.utils.Time;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.LinkedHashSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bean 工厂
 */
public class BeanFactory {

    private static final Logger log = LoggerFactory.getLogger(BeanFactory.class);

    private final BeanContext context;
    private final StartupStatistics statistics;
    /**
     * Insertion order is kept so the circular-dependency message lists beans in the order they
     * began construction.
     */
    private final LinkedHashSet<String> creating = new LinkedHashSet<>();

    public BeanFactory(BeanContext context, StartupStatistics statistics) {
        this.context = context;
        this.statistics = statistics;
    }

    public Object getBean(String name) {
        BeanDefinition definition = context.getDefinition(name);
        if (definition == null) {
            throw new InjectException("Bean [%s] not found".formatted(name));
        }

        // Only singletons are cached; any other scope falls through and gets a freshly created
        // instance on every call.
        if (definition.getScope() == ScopeType.SINGLETON) {
            Object singleton = context.getSingleton(name);
            if (singleton != null) {
                return singleton;
            }
        }

        return createBean(definition);
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> type) {
        // By type, a single candidate wins outright, and several candidates need exactly one
        // primary, otherwise the call fails. Unlike getBeanWithFallback, no variable name is
        // consulted here.
        List<String> candidates = context.getBeanNamesByType(type);

        if (candidates.isEmpty()) {
            throw new InjectException("Bean not found for type: %s".formatted(type.getName()));
        }

        if (candidates.size() == 1) {
            return (T) getBean(candidates.getFirst());
        }

        String primaryBean = findPrimaryBean(candidates);
        if (primaryBean != null) {
            return (T) getBean(primaryBean);
        }

        throw new InjectException("Multiple beans found for type %s: %s - use @Qualifier or @Primary to specify which one to inject"
            .formatted(type.getName(), candidates));
    }

    public <T> T getBean(String name, Class<T> type) {
        Object bean = getBean(name);
        if (!type.isInstance(bean)) {
            throw new InjectException("Bean [%s] is not of type %s".formatted(name, type.getName()));
        }
        return type.cast(bean);
    }

    private Object createBean(BeanDefinition definition) {
        String name = definition.getName();

        // Meeting the name again while it is still being built means it needs itself indirectly.
        // With creating holding a then b and a requested again, the message lists a, then b, then
        // a marked as attempted again.
        if (creating.contains(name)) {
            StringBuilder errorMsg = new StringBuilder("Circular dependency detected:\n");
            for (String bean : creating) {
                errorMsg.append("  ").append(bean).append("\n  -> ");
            }
            errorMsg.append(name).append(" (attempting to create again)");
            throw new InjectException(errorMsg.toString());
        }

        creating.add(name);

        try {
            Object instance;
            if (definition.isFactoryBean()) {
                instance = createBeanFromFactoryMethod(definition);
            } else {
                instance = createBeanFromConstructor(definition);
            }

            injectFields(instance);

            // The instance is cached before post-construct runs. A post-construct method that
            // looks this bean up by name then gets the cached instance instead of hitting the
            // cycle check, since the name is still in creating.
            if (definition.getScope() == ScopeType.SINGLETON) {
                context.setSingleton(name, instance);
            }

            invokePostConstruct(instance, definition);

            log.debug("Created bean: {} ({})", name, definition.getType().getName());
            return instance;
        } finally {
            // Removing the name in finally keeps a failed creation from leaving it marked, which
            // would make the next attempt report a cycle.
            creating.remove(name);
        }
    }

    private Object createBeanFromConstructor(BeanDefinition definition) {
        Constructor<?> constructor = definition.getConstructor();
        constructor.setAccessible(true);

        Parameter[] parameters = constructor.getParameters();
        Object[] args = new Object[parameters.length];

        for (int i = 0; i < parameters.length; i++) {
            args[i] = resolveDependency(parameters[i]);
        }

        try {
            return constructor.newInstance(args);
        } catch (Exception e) {
            throw new InjectException("Failed to instantiate Bean [%s]".formatted(definition.getName()), e);
        }
    }

    private Object createBeanFromFactoryMethod(BeanDefinition definition) {
        Method factoryMethod = definition.getFactoryMethod();
        factoryMethod.setAccessible(true);

        // The configuration bean is found by the declaring class's simple name with its first
        // letter lowercased, e.g. AppConfig becomes appConfig. It is obtained through getBean, so
        // it is created first if needed.
        String configBeanName = extractConfigBeanName(factoryMethod.getDeclaringClass());
        Object configInstance = getBean(configBeanName);

        Parameter[] parameters = factoryMethod.getParameters();
        Object[] args = new Object[parameters.length];

        for (int i = 0; i < parameters.length; i++) {
            args[i] = resolveDependency(parameters[i]);
        }

        try {
            Object result = factoryMethod.invoke(configInstance, args);
            // This is thrown inside the try, so the catch below wraps it into the "Failed to
            // invoke" exception as its cause.
            if (result == null) {
                throw new InjectException("@Bean method returned null: %s".formatted(factoryMethod.getName()));
            }
            return result;
        } catch (Exception e) {
            throw new InjectException("Failed to invoke @Bean method: %s".formatted(factoryMethod.getName()), e);
        }
    }

    private Object resolveDependency(Parameter parameter) {
        Qualifier qualifier = parameter.getAnnotation(Qualifier.class);
        if (qualifier != null) {
            return getBean(qualifier.value());
        }

        return getBeanWithFallback(parameter.getType(), parameter.getName());
    }

    private void invokePostConstruct(Object instance, BeanDefinition definition) {
        List<Method> postConstructs = definition.getPostConstructs();
        if (postConstructs.isEmpty()) {
            return;
        }

        // The start time is also kept in postConstructCurrentStart while the methods run and is
        // reset to zero afterwards.
        long start = statistics.postConstructCurrentStart = Time.now();

        for (Method postConstruct : postConstructs) {
            postConstruct.setAccessible(true);
            try {
                postConstruct.invoke(instance);
                statistics.postConstructInvocations++;
            } catch (Exception e) {
                throw new InjectException("Failed to invoke @PostConstruct method: %s"
                    .formatted(postConstruct.getName()), e);
            }
        }

        statistics.postConstructTotalTime = statistics.postConstructTotalTime + (Time.now() - start);
        statistics.postConstructCurrentStart = 0;
    }

    /**
     * Returns null when no candidate is primary and fails when two are, so each type allows at
     * most one primary.
     */
    private String findPrimaryBean(List<String> candidates) {
        String primaryBean = null;

        for (String name : candidates) {
            BeanDefinition definition = context.getDefinition(name);
            if (definition.isPrimary()) {
                if (primaryBean != null) {
                    throw new InjectException("Multiple @Primary beans found: Bean [%s] and Bean [%s]"
                        .formatted(primaryBean, name));
                }
                primaryBean = name;
            }
        }

        return primaryBean;
    }

    private String extractConfigBeanName(Class<?> configClass) {
        return Character.toLowerCase(configClass.getSimpleName().charAt(0))
            + configClass.getSimpleName().substring(1);
    }

    /**
     * Walks definitions in ConcurrentHashMap iteration order, not registration order. Beans
     * already built as dependencies come back from the cache, and lazy or non-singleton beans wait
     * until first requested.
     */
    public void initializeSingletons() {
        statistics.iocStartTime = Time.now();

        for (BeanDefinition definition : context.getAllDefinitions()) {
            if (definition.getScope() == ScopeType.SINGLETON && !definition.isLazy()) {
                getBean(definition.getName());
            }
        }

        statistics.iocEndTime = Time.now();
    }

    public void injectFields(Object target) {
        if (target == null) {
            throw new InjectException("Cannot inject fields into null object");
        }

        // start is local, so nested calls made while creating a dependency each add their own
        // elapsed time, and the outer call's time includes theirs.
        long start = statistics.injectionCurrentStart = Time.now();

        Class<?> clazz = target.getClass();
        // Only fields carrying @Inject are set, each resolved through getBean, which may create
        // the dependency on the spot.
        for (Field field : Ref.listAllFields(target.getClass())) {
            if (field.isAnnotationPresent(Inject.class)) {
                field.setAccessible(true);
                try {
                    Object dependency = resolveDependencyForField(field);
                    field.set(target, dependency);
                    statistics.injectedFields++;
                    log.debug("Injected field: {}.{}", clazz.getSimpleName(), field.getName());
                } catch (IllegalAccessException e) {
                    throw new InjectException("Failed to inject field: %s".formatted(field.getName()), e);
                }
            }
        }

        statistics.injectionTotalTime = statistics.injectionTotalTime + (Time.now() - start);
    }

    private Object resolveDependencyForField(Field field) {
        Qualifier qualifier = field.getAnnotation(Qualifier.class);
        if (qualifier != null) {
            return getBean(qualifier.value());
        }

        return getBeanWithFallback(field.getType(), field.getName());
    }

    /**
     * Preference order is the only candidate, then the candidate whose bean name equals the field
     * or parameter name, then the single primary. E.g. with beans mainDs and backupDs of one type,
     * a field named backupDs gets backupDs even if mainDs is primary.
     */
    private Object getBeanWithFallback(Class<?> type, String name) {
        List<String> candidates = context.getBeanNamesByType(type);

        if (candidates.isEmpty()) {
            throw new InjectException("Bean not found for type: %s".formatted(type.getName()));
        }

        if (candidates.size() == 1) {
            return getBean(candidates.getFirst());
        }

        if (candidates.contains(name)) {
            return getBean(name);
        }

        String primaryBean = findPrimaryBean(candidates);
        if (primaryBean != null) {
            return getBean(primaryBean);
        }

        throw new InjectException("Multiple beans found for type %s: %s - use @Qualifier or @Primary to specify which one to inject"
            .formatted(type.getName(), candidates));
    }

}
