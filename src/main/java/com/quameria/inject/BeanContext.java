/*
 * Holds the container's registry: bean definitions by name, finished singleton instances by name,
 * and an index from each definition's declared class to its bean names. Definitions arrive through
 * registerDefinition, or implicitly through registerSingleton. BeanFactory reads them, resolves
 * type lookups through the index, and stores finished singletons back with setSingleton.
 */
package com.quameria.inject;

import com.quameria.inject.annotation.ScopeType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bean 容器上下文
 */
public class BeanContext {

    private final Map<String, Object> singletons = new ConcurrentHashMap<>();
    private final Map<String, BeanDefinition> definitions = new ConcurrentHashMap<>();
    /**
     * Keyed by the exact class a bean was registered with; subtype matching happens at lookup time
     * in getBeanNamesByType.
     */
    private final Map<Class<?>, List<String>> typeIndex = new ConcurrentHashMap<>();

    public void registerDefinition(BeanDefinition definition) {
        String name = definition.getName();
        if (definitions.containsKey(name)) {
            throw new InjectException("Bean [%s] already registered".formatted(name));
        }
        definitions.put(name, definition);
        typeIndex.computeIfAbsent(definition.getType(), k -> new ArrayList<>()).add(name);
    }

    public void registerSingleton(String name, Object bean) {
        if (bean == null) {
            throw new InjectException("Bean [%s] cannot be null".formatted(name));
        }
        singletons.put(name, bean);
        // If a definition already exists under this name, it is kept and only the instance is
        // replaced. Otherwise a singleton definition typed by the instance's runtime class is
        // created so that type lookups can find it.
        if (!definitions.containsKey(name)) {
            BeanDefinition definition = BeanDefinition.builder()
                .name(name)
                .type(bean.getClass())
                .scope(ScopeType.SINGLETON)
                .build();
            definitions.put(name, definition);
            typeIndex.computeIfAbsent(bean.getClass(), k -> new ArrayList<>()).add(name);
        }
    }

    public BeanDefinition getDefinition(String name) {
        return definitions.get(name);
    }

    public Object getSingleton(String name) {
        return singletons.get(name);
    }

    public void setSingleton(String name, Object bean) {
        singletons.put(name, bean);
    }

    public List<String> getBeanNamesByType(Class<?> type) {
        List<String> names = new ArrayList<>();
        // Scans every indexed class, so asking for an interface returns every bean whose class
        // implements it, and asking for Object returns every bean.
        for (Map.Entry<Class<?>, List<String>> entry : typeIndex.entrySet()) {
            if (type.isAssignableFrom(entry.getKey())) {
                names.addAll(entry.getValue());
            }
        }
        return names;
    }

    public Collection<BeanDefinition> getAllDefinitions() {
        return definitions.values();
    }

    public boolean containsBean(String name) {
        return definitions.containsKey(name);
    }
}
